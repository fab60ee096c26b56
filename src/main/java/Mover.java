/**
 * Patrols a 62 by 24 object: mode 0 moves it sideways by stepX and mode 1 vertically by stepY,
 * reversing after turnLimit steps. init loads it, move advances one step per call, and draw queues
 * parts set 20, alternating frames 0 and 1, with the row chosen by mode and direction.
 */
public class Mover {

	public byte frame;
	public short posX;
	public short posY;
	public byte direction;
	public short width;
	public byte stepX;
	public short height;
	public byte moveCounter;
	public byte turnLimit;
	public boolean active;
	public byte mode; 
	public byte stepY;

	public void init(short[] data)
	{
//		data: [x, y, stepX, direction, turnLimit, mode, stepY]
		width = 62;
		height = 24;
		posX = data[0];
		posY = data[1];
		stepX = (byte) data[2];
		direction = (byte) data[3];
		turnLimit = (byte) data[4];
		mode = (byte) data[5];
		stepY = (byte) data[6];
	}
	public void draw()
	{
		int dir = this.mode == 1 ? 2 : (this.direction == -1 ? 1 : 0);
		GameGraphics.drawParts(20, dir, this.posX, this.posY, this.frame++, false, Resources.spriteLayers[1]);
		if (this.frame >= 2)
		{
			this.frame = 0;
		}
	}
	public final void move()
	{
		if (mode == 0)
		{
			if (this.moveCounter == this.turnLimit)
			{
				direction *= -1;
				this.moveCounter = 0;
			}
			posX += stepX * direction;
			this.moveCounter++;
		} else if (mode == 1)
		{
			if (moveCounter == this.turnLimit)
			{
				direction *= -1;
				this.moveCounter = 0;
			}
			// Moving down to within two rows of cameraY + 188 reverses early, and turnLimit
			// becomes the steps taken so far, so the upward leg is just as long.
			if (direction == 1 && posY >= TileMap.cameraY + 188 - 2)
			{
				direction *= -1;
				this.turnLimit = moveCounter;
				this.moveCounter = 0;
			}
			posY += stepY * direction;
			this.moveCounter++;
		}
	}
}
