import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * Plays the looping MIDI tunes and vibrates on hits. A phone or machine that cannot play MIDI only
 * stays silent.
 */
public final class MusicPlayer
{
	private javax.microedition.media.Player player;

	/**
	 * Prepares the tune at path for play() and stops the one before.
	 */
	public final void load(String path)
	{
		stop();
		try
		{
			InputStream stream = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(stream, "audio/midi");
			player.realize();
			player.setLoopCount(-1);
		}
		catch (Exception e)
		{
			player = null;
		}
	}

	public final void play()
	{
		try
		{
			if (player != null)
			{
				player.start();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Silences the old tune; the new one plays only while music is on.
	 */
	public final void play(String path)
	{
		stop();
		if (GameState.playMusic)
		{
			load(path);
			play();
		}
	}

	/**
	 * The hit vibration, ms milliseconds long.
	 */
	public final void play(int ms)
	{
		Display.getDisplay(MainClass.midlet).vibrate(ms);
	}

	private void stop()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}
}
