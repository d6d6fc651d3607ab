import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One career profile. The statics hold the saved profiles, the one in play and the options;
 * save() writes them to the record store that load() reads when the MIDlet starts.
 */
public final class GameData
{
	public static GameData players[] = new GameData[5];

	public static int playerCount;

	/**
	 * Index of the profile in play, -1 in a quick race.
	 */
	public static int playerIndex = -1;

	/**
	 * The quick-race profile.
	 */
	public static GameData defaults = new GameData();

	public static GameData current = defaults;

	/**
	 * Sound and vibration, 1 for on.
	 */
	public static int options[] = { 1, 1 };

	private static final String STORE = "race";

	public String name = "";

	/**
	 * Car 0 to 3, -1 until a car is bought.
	 */
	public int carType = -1;

	/**
	 * Races won, which is also the index of the next race.
	 */
	public int progress;

	/**
	 * A new profile can buy car 0.
	 */
	public int money = 8000;

	/**
	 * Owned level of each upgrade category, -1 for none.
	 */
	public int unlocked[] = { -1, -1, -1 };

	public int races;

	public int time;

	public static final void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(options[0]);
			out.writeInt(options[1]);
			out.writeInt(playerCount);
			for (int i = 0; i < playerCount; i++)
			{
				GameData p = players[i];
				out.writeUTF(p.name);
				out.writeInt(p.carType);
				out.writeInt(p.progress);
				out.writeInt(p.money);
				for (int k = 0; k < p.unlocked.length; k++)
				{
					out.writeInt(p.unlocked[k]);
				}
				out.writeInt(p.races);
				out.writeInt(p.time);
			}
			byte data[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			} else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the statics as they are when nothing was saved yet.
	 */
	public static final void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				options = new int[] { in.readInt(), in.readInt() };
				playerCount = in.readInt();
				for (int i = 0; i < playerCount; i++)
				{
					GameData p = players[i] = new GameData();
					p.name = in.readUTF();
					p.carType = in.readInt();
					p.progress = in.readInt();
					p.money = in.readInt();
					for (int k = 0; k < p.unlocked.length; k++)
					{
						p.unlocked[k] = in.readInt();
					}
					p.races = in.readInt();
					p.time = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
