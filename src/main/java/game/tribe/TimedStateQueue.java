package game.tribe;

import java.util.Vector;

/**
 * Animation state of the kind 27 unit. States wait in a queue with the time they start; advance()
 * makes each one current when its time comes. State 0 is idle, 1 to 3 are the server's animation
 * layers, 4 is a hit and 5 is death. Times are in the queue's own clock, baseTime, which moves
 * forward by limit on every update of the unit.
 */
public final class TimedStateQueue {
   /** Clock step of one unit update. */
   public static long limit = 40L;
   /** A played state (1 to 4) goes back to idle after this long: four phases of 120. */
   public static final long PLAY_TIME = 480L;
   public long baseTime;
   public long stateTime;
   public int state;
   public int hp;
   public final Vector<long[]> queue = new Vector<>();

   public TimedStateQueue(int hp) {
      this.hp = hp;
   }

   /** Queues state to start at time. */
   public final void push(long time, int state) {
      this.queue.addElement(new long[]{time, state});
   }

   /**
    * Follows the unit: death queues state 5 once, and a drop in hp queues a hit.
    */
   public final void update(long time, int hp, byte unitState) {
      if (unitState == 5) {
         if (this.state != 5) {
            this.push(time, 5);
         }
      } else if (hp < this.hp) {
         this.push(time, 4);
      }

      this.hp = hp;
   }

   /**
    * Makes current every queued state whose time has come, and returns a finished play to idle.
    */
   public final void advance(long time) {
      while (this.queue.size() > 0 && this.queue.elementAt(0)[0] <= time && this.state != 5) {
         long[] next = this.queue.elementAt(0);
         this.queue.removeElementAt(0);
         this.state = (int) next[1];
         this.stateTime = next[0];
      }

      if (this.state >= 1 && this.state <= 4 && time - this.stateTime >= PLAY_TIME) {
         this.state = 0;
         this.stateTime = time;
      }
   }
}
