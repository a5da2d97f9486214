/*
 * Plays one MIDI resource at a time through a shared singleton. play waits for any loader thread,
 * stops the old player and starts a thread whose run builds, prefetches and starts the new Player.
 * stop also waits for that thread, then tears the player down. The static volume doubles as a
 * mute: at 0 nothing starts, and the last path is kept so setVolume can resume it.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable {
   /**
    * Set to 1 by play and to 0 by stop; playback ending on its own does not reset it.
    */
   public int playing = 0;
   private static MusicPlayer instance;
   private Thread thread;
   private Player player;
   private VolumeControl volumeControl;
   public static int volume;
   public String resourcePath;
   private int loopCount;

   private MusicPlayer() {
      volume = 100;
   }

   public static int getVolume() {
      return volume;
   }

   public static MusicPlayer getInstance() {
      if (instance == null) {
         instance = new MusicPlayer();
      }

      return instance;
   }

   public final void setVolume(int level) {
      // Unmuting with no active player replays the remembered track; with an active player, only
      // its level changes.
      if (level != 0) {
         boolean wasMuted = volume == 0;
         volume = level;
         if (this.volumeControl == null) {
            if (wasMuted && this.resourcePath != null) {
               this.play(this.resourcePath, this.loopCount);
            }
         } else {
            this.volumeControl.setLevel(volume);
         }
      } else {
         // stop() clears resourcePath, so the path is saved here and put back for a later unmute.
         String lastResource = this.resourcePath;
         volume = 0;
         this.stop();
         this.resourcePath = lastResource;
      }
   }

   public final void play(String resource, int loops) {
      this.playing = 1;

      while(this.thread != null) {
         try {
            Thread.sleep(100L);
         } catch (Exception e) {
         }
      }

      if (this.player != null) {
         this.stop();
      }

      this.resourcePath = resource;
      this.loopCount = loops;
      // While muted, only the path and loop count are stored, and setVolume can start them later.
      if (volume > 0) {
         this.thread = new Thread(this);
         this.thread.start();
      }

   }

   public final void run() {
      try {
         this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourcePath), "audio/midi");
         // This walks the player through to PREFETCHED before it starts.
         if (this.player.getState() == Player.UNREALIZED) {
            this.player.realize();
         }

         if (this.player.getState() == Player.REALIZED) {
            this.player.prefetch();
         }

         this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
         this.volumeControl.setLevel(volume);
         // In the Mobile Media API, a loop count of -1 repeats without end.
         this.player.setLoopCount(this.loopCount);
         this.player.start();
      } catch (MediaException e) {
      } catch (IOException e) {
      } catch (RuntimeException e) {
      }

      // The thread is cleared even after a failure, which releases the wait in play() and stop().
      this.thread = null;
   }

   public final void stop() {
      this.playing = 0;

      // A stop during loading waits for the loader, so the player it starts is the one stopped.
      while(this.thread != null) {
         try {
            Thread.sleep(100L);
         } catch (Exception e) {
         }
      }

      try {
         if (this.player != null) {
            // The player is stepped down before close().
            if (this.player.getState() == Player.STARTED) {
               this.player.stop();
            }

            if (this.player.getState() == Player.PREFETCHED) {
               this.player.deallocate();
            }

            this.player.close();
            this.player = null;
            this.volumeControl = null;
         }
      } catch (Exception e) {
      }

      // setVolume(0) puts the path back afterwards; other callers leave it cleared.
      this.resourcePath = null;
   }
}
