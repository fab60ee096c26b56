/**
 * Holds the mutable per-object state shared by all sprites as public fields that callers read and
 * write directly: motion, size, health, timers and animation counters. setAction is its one
 * behavior, switching action and optionally sequence while restarting the frame, index and
 * animType counters.
 */
public abstract class Sprite {
   public int spriteId;
   public int sequence;
   public byte action;
   public boolean visible;
   public short speedX;
   public short speedY;
   public short width;
   public short height;
   public short state;
   public short animTick;
   public short hitPoints;
   public short[] hitBox = new short[3];
   public short layer;
   public short damage;
   public boolean onGround;
   public byte hurtTimer;
   public byte frameIndex;
   public byte flipped = 0;
   public byte animType = 0;
   public short maxHitPoints;
   public short attackRange;
   public short spawnX;
   public byte lifeTicks;
   public byte spawnY;
   public short index;

   /**
    * Resets all frame counters. A negative seqId keeps the current sequence.
    */
   public void setAction(int actionId, int seqId) {
      frameIndex = 0;
      index = 0;
      animType = 0;
      if (seqId >= 0) {
         sequence = seqId;
      }
      action = (byte) actionId;
   }
}
