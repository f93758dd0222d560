/*
 * Creates a prefetched MIDI player for each name in trackNames, loaded from the resource of that
 * name, and starts or stops them by index. It registers itself as listener on every player it
 * creates and uses device-unavailable and device-available events to switch playback off and back
 * on; playTrack refuses to start while either flag is off.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener
{
    private Player[] players;
    private VolumeControl[] volumeControls;

    public String[] trackNames = {"Introduction","Background"};
    
    public int trackCount= trackNames.length;
        
    public boolean deviceAvailable = false;
    private boolean active;

    public MusicPlayer(){
        initPlayers();
        deviceAvailable = true;
        active = true;
    }
    private void initPlayers() 
    {
            players = new Player[trackCount];
            volumeControls = new VolumeControl[trackCount];
        
        for(int i = 0; i < trackCount; i++)
        {
            try
            {
                InputStream is;
                is = getClass().getResourceAsStream("/" + trackNames[i]);
                players[i] = Manager.createPlayer(is, "audio/midi");
                if(players[i] != null)
                {
                players[i].realize();
                players[i].prefetch();
                players[i].setLoopCount(1);
                }
            }
            catch(Exception e)
            {
            }
            if(players[i] != null)
                players[i].addPlayerListener(this);
            
            try
            {
                // A null player makes this throw, leaving that volume slot null as well.
                volumeControls[i] = (VolumeControl)((Controllable)players[i]).getControl("VolumeControl");
            }
            catch(Exception regardless) { }
        }

    }
    public void stopTrack(int track)
    {
        if(players[track] != null && players[track].getState() == Player.STARTED)
            try
            {
                players[track].stop();
            }
            catch(Exception e)
            {
                try 
                {
                players[track].stop();
                }
                catch(Exception e1)
                {
                }
            }
    }
    public void playTrack(int track, int loopCount)
    {
        try
        {
        // A null player throws here, and the outer catch returns without playing.
        players[track].setLoopCount(loopCount);
        boolean started = false;
        // Each pass tests the requested track, so a call on a track already STARTED is ignored
        // rather than restarted.
        for(int k = 0; k < trackCount; k++)
            if(players[track] != null && players[track].getState() == Player.STARTED)
                started = true;

        if(started || players[track] == null || !deviceAvailable || !active)
            return;
        try
        {
            // Only a realized or prefetched player is started; a player in any other state is left
            // alone.
            if(players[track].getState() == Player.PREFETCHED || players[track].getState() == Player.REALIZED)
                players[track].start();
        }
        catch(Exception regardless)
        {
        }
        }
        catch(Exception e)
        {

        }
    }

    public void playerUpdate(Player player, String event, Object eventData)
    {
        // Events are matched by reference against the interface constants.
        if(event == PlayerListener.DEVICE_UNAVAILABLE)
        {
            deviceAvailable = false;
            active = false;
        } else
        if(event == PlayerListener.DEVICE_AVAILABLE)
        {
            deviceAvailable = true;
            active = true;
        }
    }
}
