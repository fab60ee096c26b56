/*
 * Runs one play stage on a tile map. Each update tick moves platforms on rank 3, then the player
 * and the camera, resolves pickup, projectile and effect contacts, advances enemies and moving
 * sprites, checks the stage goal, and spawns timed enemies, pickups and dropped items. Rendering
 * translates by the camera, then draws the map, player, hazards, enemies, pickups, platforms,
 * effects, HUD, markers and the bomb flash. Projectiles, effects, pickups and hazards are plain
 * arrays held in static Vectors, with slot layouts set by addEffect, spawnPickup and addHazard.
 * startLevel must run before update or render, because it loads the enemies and copies the saved
 * state into the player; saveState writes that state back in the same layout.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen
{
    /**
     * Shared map, created by the first constructor and reused by every later instance. Its cameraX
     * and cameraY bound all the on-screen tests in this class.
     */
    public static TileMap view;
    /**
     * Shared player, created once. Its speedX and speedY are used as its world position in every
     * overlap and goal test here.
     */
    public static Player2 player;
    /**
     * Stage index copied from state[7] in startLevel. It indexes the five-row tables below and the
     * ResID tables, and it picks per-stage rules: platforms on 3, item drops on 4, no timed spawns
     * on 0.
     */
    public byte gameRank;
    /**
     * Enemy pool built by loadEnemies. spawnEnemy and dropItems reuse free slots in it instead of
     * allocating new enemies.
     */
    public Enemy[] enemies;
    /**
     * Moving platforms, loaded only when the rank is 3.
     */
    public Mover[] platforms;
    /**
     * Holds the rank's spawn table only while loadEnemies runs. The field is set back to null
     * afterwards.
     */
    public short[][] enemySpawns;
    public short[][] platformSpawns;
    public static Random random = new Random();
    public boolean paused;
    /**
     * One-shot requests. drawHud draws part 11 or 12 once, and only while the player has a switch,
     * then clears the flag.
     */
    public boolean showMsgA,showMsgB;
    public boolean snapX;
    public boolean snapY;
    /**
     * Passed to moveCamera each tick. startLevel and clearAll both reset it to 0.
     */
    public short scrollX;
    /**
     * Passed to moveCamera. startLevel sets it to the map width in pixels, or to 704 on rank 3;
     * clearAll sets it to the map width minus the view width minus 8.
     */
    public short startX;
    /**
     * Set when the player is hit by an effect of move type 5 or a hazard of type 4. Nothing in
     * this class clears it.
     */
    public boolean bonusHit;
    public boolean reset;
    /**
     * Copy of state[8]. It is read in startLevel and written back by saveState.
     */
    public byte extra;
    public Controller game;
    public boolean ready;
    /**
     * Ticks counted toward a timed spawn while stageActive is true. startLevel resets it to 0.
     */
    public short stageTimer;
    /**
     * Alternates the direction of each shakeCamera step.
     */
    public boolean cameraFlip;
    /**
     * Frame of the slot-switch animation in drawHud.
     */
    public byte hudFrame;
    /**
     * Frame of the looping life animation in drawHud.
     */
    public byte hudAnim;
    /**
     * Frame of the damage message in drawHud.
     */
    public byte msgFrame;
    /**
     * Next row of ResID.spawnData that spawnPickup reads. startLevel resets it to 0.
     */
    public byte spawnIndex;
    /**
     * Top edge of the platform the player last landed on, written by checkPlatformCollision.
     */
    public short platformTop;
    public short platformOffset;
    /**
     * Gates the timed spawns in update. startLevel sets it to false.
     */
    public boolean stageActive;

    /**
     * Per-rank list of kind values for timed spawns. The empty row for rank 0 is not read by
     * update, which never spawns on rank 0.
     */
    public byte[][] variantTable = { {}, {2}, {6}, {2}, {12} };
    /**
     * Pending spawn position. A zero in either coordinate means no spawn is pending.
     */
    public short[] spawnPos = new short[2];
    /**
     * One pair per rank, given as tile columns scaled by 16 into pixels.
     */
    public short[][] scrollZones = { {28 * 16, 98 * 16}, {18 * 16, 109 * 16}, {14 * 16, 100 * 16}, {11 * 16, 89 * 16}, {15 * 16, 100 * 16} };
    public boolean spawnFlag;
    public byte fallFlagByte;
    public short[][] extraSpawns = { { 51 * 16 }, { 17 * 16 }, { 15 * 16 ,84 * 16 }, { 15 * 16 }, { 5 * 16, 111 * 16 } };
    /**
     * Pixel x of each marker, as tile column times 16. drawCoins draws them at y 10, and dropItems
     * uses them as drop points on rank 4.
     */
    public short[] fireX = { 24 * 16, 44 * 16, 49 * 16, 59 * 16, 69 * 16, 81 * 16, 83 * 16, 100 * 16, 106 * 16 };
    /**
     * Pending drop position. A zero in either coordinate means no drop is pending.
     */
    public short[] dropPos = new short[2];
    public boolean pauseFlag;
    /**
     * Ticks counted on rank 4 toward the next item drop.
     */
    public int fallTimer;

    /**
     * Bombs left. triggerBomb acts only while this is above zero.
     */
    public byte bombCount = 0;
    /**
     * Set to 1 by triggerBomb and counted down by drawFlash, which gives a single white frame.
     */
    public byte flashTimer = 0;

    /**
     * Projectiles and effects are both int[12] arrays built by addEffect. Projectiles hurt enemies
     * and free pickups; effects hurt the player.
     */
    public static Vector projectiles = new Vector(20);
    public static Vector effects = new Vector(20);
    /**
     * Pickups are short[7] arrays built by spawnPickup.
     */
    public static Vector pickups = new Vector(2);
    /**
     * Hazards are int[7] arrays built by addHazard. processHazards draws them, ages them and tests
     * types 3 to 5 against the player.
     */
    public static Vector hazards = new Vector(10);


    /**
     * Builds the shared map and player only when they do not exist yet, so later screens reuse
     * them. The map size of 176 by 188 matches the play area used in the visibility tests.
     */
    public GameScreen(Controller controller)
    {
        if( null == view ) {
            view = new TileMap(176, 188);		
        }
        
        if( null == player ) {
            player = new Player2(this, -1);		
        }

        this.game = controller;
    }
    
    public void onKeyReleased( int keyCode ) {
        player.onKeyReleased( keyCode );
    }

    /**
     * The player sees every key first. Key 0 then also fires a bomb.
     */
    public void onKey( int keyCode )
    {
        player.onKey( keyCode );
        
        switch( keyCode ) {
            case Canvas.KEY_NUM0:
                triggerBomb();
                return;
        }
    }

    /**
     * The order of the steps matters. The camera moves after the player, so the on-screen tests in
     * updateAll, updateSprites and the spawn positions use this tick's view. checkGoal runs after
     * all movement.
     */
    public void update()
    {
        if (this.gameRank == 3) {
            updatePlatforms();
        }
        player.update();
        view.moveCamera(player.speedX, player.speedY, this.snapX, this.snapY, this.scrollX, this.startX, this.gameRank, player.action);
        updateAll();
        updateEnemies();
        updateSprites(effects);
        updateSprites(projectiles);
        checkGoal();
        // The timed-spawn threshold is 80 ticks on rank 1, 56 on rank 2 and 50 on ranks 3 and 4,
        // minus 15 for each point of state[8]. For example, rank 2 with state[8] at 1 gives 41
        // ticks. stageTimer is not reset here, so once past the threshold a spawn is tried on
        // every tick while the stage is active.
        if ((this.gameRank != 0) && (this.stageActive) && (++this.stageTimer >= (this.gameRank == 1 ? 80 : this.gameRank == 2 ? 56 : 50) - this.game.state[8] * 15)) {
            spawnEnemy((byte) 1);
        }
        // spawnFlag is a one-shot request: it produces exactly one pickup and is then cleared.
        if (this.spawnFlag) {
            spawnPickup();
            this.spawnFlag = false;
        }
        // Drops start once fallTimer reaches 40 minus 15 for each point of state[8]. For example,
        // state[8] at 2 gives 10 ticks. The timer is not reset here, so later ticks keep trying
        // dropItems.
        if (this.gameRank == 4) {
            this.fallTimer += 1;
            if (this.fallTimer >= 40 - this.game.state[8] * 15) {
                dropItems();
            }
        }
    }

    /**
     * On ranks 0, 1, 2 and 4, the stage ends when the player's x passes levelEnds[2 * rank] times
     * 16 plus 30. For example, an entry of 100 ends it at x 1630. Rank 3 ends instead when x drops
     * to -15 or below. If coins have reached coinGoal, the game action is set (21 on rank 4, 14
     * otherwise) and firstTime is set; if not, advance is called. The test runs on every tick.
     */
    private final void checkGoal() {
        switch( gameRank ) {
            case 0:
            case 2:
            case 4:
                if (this.player.speedX >= ResID.levelEnds[2 * this.gameRank] * 16 + 30 )
                {
                    if( this.gameRank == 4 ) {
                        if (this.game.coins >= this.game.coinGoal) {
                            this.game.action = 21;
                            Player2.firstTime = true;
                        } else {
                            this.game.advance();
                        }
                    } else if (this.game.coins >= this.game.coinGoal) {
                        this.game.action = 14;
                        Player2.firstTime = true;
                    } else {
                        this.game.advance();
                    }
                }
                break;
            case 1:
                if (this.player.speedX >= ResID.levelEnds[2 * this.gameRank] * 16 + 30 ) {
                    if (this.game.coins >= this.game.coinGoal) {
                        this.game.action = 14;
                        Player2.firstTime = true;
                    } else {
                        this.game.advance();
                    }
                }
                break;
            case 3:
                if (this.player.speedX <= -15) {
                    if (this.game.coins >= this.game.coinGoal) {
                        this.game.action = 14;
                        Player2.firstTime = true;
                    } else {
                        this.game.advance();
                    }
                }
                break;
        }
    }

    /**
     * Moves the camera one pixel up and then one pixel down on alternate calls, so each pair of
     * calls puts it back where it started.
     */
    public void shakeCamera()
    {
        TileMap.cameraY += (this.cameraFlip ? 1 : -1);
        this.cameraFlip = (!this.cameraFlip);
    }

    /**
     * When useCamera is true, the graphics are translated so that world coordinates land on
     * screen. drawHud and drawFlash get the camera origin to pin them to the view. processHazards
     * also applies hazard damage and ages the hazards, so hazards advance once per render rather
     * than once per update.
     */
    public void render( Graphics graphics, boolean useCamera )
    {
        if(useCamera) {
            graphics.translate( -TileMap.cameraX, -TileMap.cameraY );
        }
        
        view.render( graphics, this );
        player.render();
        processHazards();
        drawEnemies(graphics);
        drawPickups(graphics);
        if( this.gameRank == 3 ) {
            drawPlatforms(graphics);
        }
        drawEffects();
        drawHud( graphics, TileMap.cameraX, TileMap.cameraY );
        drawCoins();
        drawFlash(TileMap.cameraX, TileMap.cameraY, graphics);
    }

    /**
     * Only pickups in state 1 can be collected. Collecting sets the player flag named by slot [0]
     * and makes that slot current. The player box uses width minus 15, and the pickup box is 20 by
     * 20 at [2], [3]. The loop runs backwards so that a removal does not skip the next element.
     */
    public final void collectPickups()
    {
        for (int i = pickups.size() - 1; i >= 0; i--)
        {
            short[] arrayOfShort = (short[])pickups.elementAt(i);
            if ((arrayOfShort[4] == 1) && GameGraphics.overlaps(this.player.speedX + this.player.hitBox[2] + this.player.width / 2, this.player.speedY - this.player.height / 2, this.player.width - 15, this.player.height - 5, arrayOfShort[2], arrayOfShort[3], 20, 20)) {
                this.player.flags[arrayOfShort[0]] = 1;
                this.player.slot = (byte)arrayOfShort[0];
                pickups.removeElementAt(i);
            }
        }
    }

    /**
     * Only projectiles inside the 176 by 188 view are tested. For move type 3, the x used in the
     * test depends on facing: facing -1 uses x plus half the width, other facings use x minus
     * frame slot 4 plus half the width. Other types use x as it is. The y used is y minus half the
     * height plus frame slot 1.
     */
    public final void updateProjectiles()
    {
        for (int i = projectiles.size() - 1; i >= 0; i--)
        {
            int[] arrayOfInt1 = (int[])projectiles.elementAt(i);
            if ((arrayOfInt1[0] >= view.cameraX) && (arrayOfInt1[0] <= view.cameraX + 176) && (arrayOfInt1[1] >= view.cameraY) && (arrayOfInt1[1] <= view.cameraY + 188))
            {
                short[] arrayOfShort1 = GameGraphics.getFrame(arrayOfInt1[2], arrayOfInt1[8], arrayOfInt1[10]);
                for (int j = this.enemies.length - 1; j >= 0; j--) {
                    // Enemies in these actions cannot be hit by projectiles. triggerBomb
                    // skips the same set.
                    if (this.enemies[j].action != 15 && (this.enemies[j].action != 14) && (this.enemies[j].action != 43)&& (this.enemies[j].action != 44)  && (this.enemies[j].action != 26)&& (this.enemies[j].action != 28)
                        && this.enemies[j].action != 45
                        && this.enemies[j].action != 48
                        && (this.enemies[j].action != 51)
                        && (this.enemies[j].action != 52)
                        && (this.enemies[j].action != 53)
                        && this.enemies[j].action != 54
                        && this.enemies[j].action != 66
                        && this.enemies[j].action != 70 )
                        if (GameGraphics.overlaps(this.enemies[j].speedX + this.enemies[j].hitBox[2] + this.enemies[j].width / 2, this.enemies[j].speedY + this.enemies[j].animTick - this.enemies[j].height / 2, this.enemies[j].width, this.enemies[j].height, arrayOfInt1[9] == 3 ? arrayOfInt1[3] == -1 ? arrayOfInt1[0] + arrayOfInt1[6] / 2 : arrayOfInt1[0] - arrayOfShort1[4] + arrayOfInt1[6] / 2 : arrayOfInt1[0], arrayOfInt1[1] - arrayOfInt1[7] / 2 + arrayOfShort1[1], arrayOfInt1[6], arrayOfInt1[7]))
                        {
                            // Picks the row of the hit spark from the sprite and the sign of the
                            // vertical step [5]. Sprites 26 and 27 give rows 0, 1 and 2 for a
                            // zero, positive and negative step; sprite 30 gives 3 to 5; sprite 33
                            // gives 6 to 8. Any other sprite gives row 0.
                            int facingDir = 0;
                            int str = 1;
                            if( arrayOfInt1[2] != 26 && arrayOfInt1[2] != 27 ) {
                                if( arrayOfInt1[2] != 30) {
                                    if( arrayOfInt1[2] != 33) {
                                        facingDir = 0;
                                    } else {
                                        if(arrayOfInt1[5] == 0) {
                                            facingDir = 6;
                                        } else if(arrayOfInt1[5] > 0 ) {
                                            facingDir = 7;
                                        } else {
                                            facingDir = 8;
                                        }
                                    }
                                } else {
                                    if(arrayOfInt1[5] == 0) {
                                        facingDir = 3;
                                    } else if(arrayOfInt1[5] > 0 ) {
                                        facingDir = 4;
                                    } else {
                                        facingDir = 5;
                                    }
                                }
                            } else {
                                if(arrayOfInt1[5] == 0) {
                                    facingDir = 0;
                                } else if(arrayOfInt1[5] > 0 ) {
                                    facingDir = 1;
                                } else {
                                    facingDir = 2;
                                }
                            }
                            int facingLeft = (arrayOfInt1[3] == 1) ? 1 : 0;
                            // The spark is a hazard with anim 38 at the projectile point. For
                            // sprite 30 with a negative step, it is raised by 12 pixels. The last
                            // argument is 0 when the projectile faces 1 and 1 otherwise, and
                            // processHazards turns it into the flip flag.
                            addHazard(arrayOfInt1[0], (arrayOfInt1[2] == 30) && (facingDir == 5) ?  arrayOfInt1[1] - 12 : arrayOfInt1[1], (byte)0, (byte)0, (byte)38, (byte)facingDir, (byte)(facingLeft != 0 ? 0 : 1 ));
                            
                            // layer works as the enemy's health here, reduced by the damage in
                            // slot [11]. For example, a timed spawn starts at 50, so a damage of 1
                            // needs 50 hits. At zero or below, lifeTicks selects the death action
                            // and its variant.
                            this.enemies[j].layer -= arrayOfInt1[11];
                            if (this.enemies[j].layer <= 0) {
                                if (this.enemies[j].lifeTicks == 17) {
                                    this.enemies[j].setAction(14, 5);
                                    this.enemies[j].speedY += 17;
                                } else if (this.enemies[j].lifeTicks == 18) {
                                    this.enemies[j].setAction(14, 10);
                                } else if ((this.enemies[j].lifeTicks == 3) || (this.enemies[j].lifeTicks == 10) || ((this.enemies[j].lifeTicks == 31) && (this.enemies[j].kind == 6))) {
                                    this.enemies[j].setAction(14, 4);
                                } else if (this.enemies[j].lifeTicks == 6) {
                                    this.enemies[j].setAction(14, 5);
                                } else if ((this.enemies[j].lifeTicks == 31) && ((this.enemies[j].kind == 2) || (this.enemies[j].kind == 12)) || (this.enemies[j].lifeTicks == 7) || (this.enemies[j].lifeTicks == 32) || (this.enemies[j].lifeTicks == 12)) {
                                    this.enemies[j].setAction(14, 2);
                                } else if (this.enemies[j].lifeTicks == 9) {
                                    this.enemies[j].setAction(14, 7);
                                } else if (this.enemies[j].lifeTicks == 11) {
                                    this.enemies[j].setAction(14, 16);
                                } else if (this.enemies[j].lifeTicks == 19) {
                                    // For lifeTicks 19, the death position is also recorded in the
                                    // static Enemy.drawX and Enemy.drawY.
                                    this.enemies[j].setAction(41, 12);
                                    Enemy.drawX = this.enemies[j].speedX;
                                    Enemy.drawY = this.enemies[j].speedY;
                                } else if (this.enemies[j].lifeTicks == 20) {
                                    if ((this.enemies[j].action == 49) || (this.enemies[j].action == 50)) {
                                        this.enemies[j].setAction(14, 16);
                                    } else {
                                        this.enemies[j].setAction(14, 8);
                                    }
                                } else if (this.enemies[j].lifeTicks == 21) {
                                    this.enemies[j].setAction(14, 9);
                                    // For lifeTicks 21, three type-2 hazards with anim 23 are
                                    // spawned around the body. Every live effect is then turned
                                    // into the same hazard and removed from the effects list.
                                    addHazard(this.enemies[j].speedX + 10, this.enemies[j].speedY - 20, (byte)0, (byte)2, (byte)23, (byte)0, (byte)0);
                                    addHazard( this.enemies[j].speedX - 10, this.enemies[j].speedY - 25, (byte)0, (byte)2, (byte)23, (byte)0, (byte)0);
                                    addHazard( this.enemies[j].speedX, this.enemies[j].speedY - 35, (byte)0, (byte)2, (byte)23, (byte)0, (byte)0);
                                    for (int k = effects.size() - 1; k >= 0; k--)
                                    {
                                        int[] arrayOfInt2 = (int[])effects.elementAt(k);
                                        addHazard(arrayOfInt2[0], arrayOfInt2[1], (byte)0, (byte)2, (byte)23, (byte)0, (byte)0);
                                        effects.removeElementAt(k);
                                    }
                                } else {
                                    this.enemies[j].setAction(14, 3);
                                }
                                if ((this.enemies[j].lifeTicks == 15) || (this.enemies[j].lifeTicks == 16)) {
                                    this.enemies[j].hurt = true;
                                }
                            }
                            // blocked is set on every hit, not only on kills. The break means one
                            // projectile damages at most one enemy.
                            this.enemies[j].blocked = true;
                            projectiles.removeElementAt(i);
                            break;
                        }
                }

                // This pass runs even when the projectile was just used up on an enemy. A state-0
                // pickup touched by the projectile's 34 by 15 box switches to state 1, and its
                // animation frame is reset.
                for (int j = pickups.size() - 1; j >= 0; j--)
                {
                    short[] arrayOfShort2 = (short[])pickups.elementAt(j);
                    if ((arrayOfShort2[4] == 0) && GameGraphics.overlaps(arrayOfInt1[9] == 3 ? arrayOfInt1[3] == -1 ? arrayOfInt1[0] + arrayOfInt1[6] / 2 : arrayOfInt1[0] - arrayOfShort1[4] + arrayOfInt1[6] / 2 : arrayOfInt1[0], arrayOfInt1[1] - arrayOfInt1[7] / 2 + arrayOfShort1[1], arrayOfInt1[6], arrayOfInt1[7], arrayOfShort2[2], arrayOfShort2[3], 34, 15)) {
                        arrayOfShort2[4] = 1;
                        arrayOfShort2[5] = 0;
                    }
                }
            }
        }
    }

    /**
     * Effects inside the view hurt the player on contact. For move type 6, the contact test raises
     * the effect box by half its height. A hit takes one layer and sets dead, which starts the
     * damage message in drawHud. With layer still above 0, the player is marked dying with a timer
     * of 20; the dying check at the top then skips further hits.
     */
    public final void updateEffects()
    {
        for (int i = effects.size() - 1; i >= 0; i--)
        {
            int[] arrayOfInt = (int[])effects.elementAt(i);
            if ((arrayOfInt[0] >= view.cameraX) && (arrayOfInt[0] <= view.cameraX + 176) && (arrayOfInt[1] >= view.cameraY) && (arrayOfInt[1] <= view.cameraY + 188))
                if (GameGraphics.overlaps(this.player.speedX + this.player.hitBox[2] + this.player.width / 2, this.player.speedY - this.player.height / 2, this.player.width - 1, this.player.height - 5,
                        arrayOfInt[0],
                        arrayOfInt[1] -( arrayOfInt[9] == 6 ? arrayOfInt[7] / 2 : 0), arrayOfInt[6], arrayOfInt[7])) {
                    if ((!this.player.dying) && (this.player.action != 14) && (this.player.action != 37) && (this.player.action != 30) && (this.player.action != 38))
                    {
                        this.player.layer -= 1;
                        this.player.dead = true;
                        if(arrayOfInt[9] == 5)
                            bonusHit = true;
                        if (this.player.layer > 0) {
                            this.player.dying = true;
                            this.player.timer = 20;
                            if ((this.player.action != 18) && (this.player.action != 4) && (this.player.action != 5)) {
                                this.player.setAction(13, 19);
                            }
                        } else if (this.player.layer <= 0) {
                            this.player.setAction(14, 20);
                        }
                    }
                    // The effect is consumed on contact even when the player is immune, for
                    // example while dying or in action 14, 37, 30 or 38.
                    effects.removeElementAt(i);
                }
        }
    }

    /**
     * Pickups are collected before projectiles free new ones. A pickup freed on this tick can
     * therefore be collected on the next tick at the earliest.
     */
    public void updateAll()
    {
        collectPickups();
        updateProjectiles();
        updateEffects();
    }

    /**
     * Every part is drawn at left + 88 and top + 116, so the HUD sits at a fixed place in the
     * view.
     */
    private void drawHud(Graphics g, int left, int top)
    {
        // The clamp keeps the part indexes below from going past the life parts. The life part is
        // 23 + 6 - 2 * layer: 23 for layer 3, 25 for 2, 27 for 1 and 29 for 0.
        if (this.player.layer < 0) {
            this.player.layer = 0;
        }
        int hudY = top + 110;
        GameGraphics.drawParts(36, 0, left + 88, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
        // Slot 0 and slot 1 both map to part 2. Slot n above 0 maps to part n + 1.
        GameGraphics.drawParts(36, 2 + (this.player.slot == 0 ? 0 : this.player.slot - 1), left + 88, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
        if (!this.player.switched) {
            GameGraphics.drawParts(36, 6 + (this.player.slot == 0 ? 0 : this.player.slot - 1), left + 88, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
        } else {
            // After a switch, part 1 plays through hudFrame values 0 to 6, and then switched is
            // cleared.
            GameGraphics.drawParts(36, 1, left + 88, hudY + 6, this.hudFrame++, true, ResID.spriteIds[10]);
            if (this.hudFrame >= 7) {
                this.hudFrame = 0;
                this.player.switched = false;
            }
        }
        if (this.player.dead) {
            // The damage message plays for 8 frames. At layer 3 it uses part 28; otherwise it uses
            // 23 + 5 - 2 * layer, which gives 24 at layer 2, 26 at 1 and 28 at 0.
            if ((this.player.layer == 3) || (this.player.layer < 0)) {
                GameGraphics.drawParts(36, 28, left + 88, hudY + 6, this.msgFrame++, true, ResID.spriteIds[10]);
            } else {
                try
                {
                    GameGraphics.drawParts(36, 23 + (6 - this.player.layer * 2 - 1), left + 88, hudY + 6, this.msgFrame++, true, ResID.spriteIds[10]);
                }
                catch (Exception e)
                {
                    System.out.println("ee " + this.player.layer + "    " + this.msgFrame);
                }
            }
            if (this.msgFrame >= 8) {
                this.msgFrame = 0;
                this.player.dead = false;
            }
        } else {
            // hudAnim wraps at the frame count of the current life part before it is drawn. Layer
            // 0 always shows frame 0.
            if (this.hudAnim >= ResID.animFrames[36][(23 + (6 - this.player.layer * 2))].length) {
                this.hudAnim = 0;
            }
            try
            {
                GameGraphics.drawParts(36, 23 + (6 - this.player.layer * 2), left + 88, hudY + 6, this.player.layer == 0 ? 0 : this.hudAnim++, true, ResID.spriteIds[10]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println("rrrrrrrrr " + this.player.layer + "  " + this.hudAnim);
            }
        }
        // Zero or fewer lives shows part 13 in both digit places.
        if (this.player.lives <= 0) {
            GameGraphics.drawParts(36, 13, left + 88, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
            GameGraphics.drawParts(36, 13, left + 88 + 5, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
        } else {
            // The counter shows lives - 1 as two digits, drawn as parts 13 + tens and 13 + units.
            // For example, lives 15 gives b = 14, so parts 14 and 17. lives 1 and lives 0 both
            // show parts 13 and 13.
            byte b = (byte)(this.player.lives - 1);
            int j = b / 10 * 10;
            GameGraphics.drawParts(36, 13 + b / 10,left + 88, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
            GameGraphics.drawParts(36, 13 + (b - j > 0 ? b - j : 0), left + 88 + 5, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
        }
        // Flags are scanned from index 1, so flag 0, which a new game sets, never counts. Any
        // other set flag shows part 10 and sets hasSwitch. A scan that finds none clears
        // hasSwitch.
        int k;
        for (k = 1; k < this.player.flags.length; k++) {
            if (this.player.flags[k] == 1) {
                GameGraphics.drawParts(36, 10, left + 88, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
                this.player.hasSwitch = true;
                break;
            }
        }
        if (k == this.player.flags.length) {
            this.player.hasSwitch = false;
        }
        if ((this.showMsgA) && (this.player.hasSwitch)) {
            GameGraphics.drawParts(36, 11, left + 88, hudY + 6, (byte)0, true,  ResID.spriteIds[10]);
            this.showMsgA = false;
        }
        if ((this.showMsgB) && (this.player.hasSwitch)) {
            GameGraphics.drawParts(36, 12, left + 88, hudY + 6, (byte)0, true, ResID.spriteIds[10]);
            this.showMsgB = false;
        }
    }

    public void startLevel()
    {
        System.out.println("gameRank = " + this.gameRank);
        if (this.game.loadPending) {
            // A pending load first overwrites state with new-game defaults. This includes state[7]
            // = 0, so the rank read next is 0, with lives 2, layer 3 and flag 0 set, and state[8]
            // kept.
            saveState(true);
            this.game.resetTimers(false);
        }
        // The rank is read after any pending reset, so a pending load always starts at rank 0.
        this.gameRank = this.game.state[7];
        // The map is selected before player.start and loadEnemies so that both see this rank's
        // map.
        view.selectLevel( this.gameRank );
        
        player.start(this.gameRank);
        
        if (this.gameRank == 3) {
            this.game.setStateFlag(true);
        }
        view.repaintCanvas();
        loadEnemies(player);

        // The state layout shared with saveState is: [0 .. flags.length-1] flags, [5] lives, [6]
        // layer, [7] rank, [8] extra. flags must have at most 5 entries, or lives, layer and rank
        // would overwrite them.
        for (int i = 0; i < player.flags.length; i++) {
            player.flags[i] = this.game.state[i];
        }
        player.lives = this.game.state[5];
        player.layer = this.game.state[6];
        this.extra = this.game.state[8];

        // The per-stage counters go back to zero so that timed spawns, pickups and drops start
        // over on each stage.
        this.pauseFlag = false;
        this.stageActive = false;
        this.stageTimer = 0;
        this.spawnFlag = false;
        this.spawnIndex = 0;
        this.fallFlagByte = 0;
        this.ready = false;

        // The Enemy fields are static and shared by every enemy. They keep their values between
        // stages unless they are reset here.
        Enemy.killCount = 0;
        Enemy.spawnCount = 0;
        Enemy.phase = 0;
        Enemy.phaseTimer = 0;
        Enemy.canSpawn = true;
        Enemy.waveIndex = 0;
        Enemy.shotTimer = 0;
        Enemy.shotCount = 0;
        Enemy.bossState = 0;
        Enemy.bossActive = false;
        Enemy.stageClear = false;
        Enemy.bossDefeated = false;
        Enemy.bossX = 0;
        Enemy.bossY = 0;
        Enemy.attackTimer = 0;
        Enemy.attackCount = 0;
        Enemy.moveTimer = 0;
        Enemy.moveDir = 0;
        Enemy.alarmOn = false;

        Player2.clearKeys();

        Controller.pauseFlag = false;
        Controller.inputLocked = false;
        Controller.tickCount = 0;
        Controller.musicOn = false;

        // Smooth scrolling is used only on rank 3.
        if (this.gameRank == 3) {
            TileMap.smoothScroll = true;
        } else {
            TileMap.smoothScroll = false;
        }
        this.scrollX = 0;
        if (this.gameRank == 3) {
            loadPlatforms();
        }
        
        // startX defaults to the map width in pixels. Rank 2 sets marginX to 88. Rank 3 sets both
        // margins and starts at 704. Ranks 0, 1 and 4 keep whatever margins TileMap holds, which
        // clearAll sets to 68 and 114.
        startX = (short) (view.mapDims[0] * 16);
        if (this.gameRank == 2)	{
            TileMap.marginX = 88;
        } else if (this.gameRank == 3) {
            TileMap.marginY = 120;
            TileMap.marginX = 88;
            startX = 704;
        } else if (this.gameRank == 4) {
        }
    }

    /**
     * Reads row spawnIndex of this rank's spawnData. Slot [0] is the kind and the flag index used
     * by collectPickups. Slot [1] is the direction: -1 starts at the right edge of the view, other
     * values at the left edge. Slot [4] is the starting state and slot [5] the starting frame. The
     * y is 60 below the camera top on rank 4, 70 on rank 3 and 35 on the others. Slot [6] is the
     * landed flag.
     */
    public void spawnPickup()
    {
        short[] arrayOfShort = new short[7];
        arrayOfShort[0] = ((short)ResID.spawnData[this.gameRank][this.spawnIndex][0]);
        arrayOfShort[1] = ((short)ResID.spawnData[this.gameRank][this.spawnIndex][1]);
        arrayOfShort[2] = ((short)(arrayOfShort[1] == -1 ? view.cameraX + 176 : view.cameraX));
        arrayOfShort[3] = ((short)(view.cameraY + (this.gameRank == 4 ? 60 : this.gameRank == 3 ? 70 : 35)));
        arrayOfShort[4] = ((short)ResID.spawnData[this.gameRank][this.spawnIndex][2]);
        arrayOfShort[5] = ((short)ResID.spawnData[this.gameRank][this.spawnIndex][3]);
        arrayOfShort[6] = 0;
        pickups.addElement(arrayOfShort);
        this.spawnIndex += 1;
    }

    /**
     * Empties the shared lists and drops the stage arrays so that the next startLevel builds from
     * scratch. It also restores the default margins and clears the player's weapon and key
     * statics.
     */
    public final void clearAll()
    {
        Controller.ready = false;
        projectiles.removeAllElements();
        effects.removeAllElements();
        hazards.removeAllElements();
        pickups.removeAllElements();
        this.enemies = null;
        this.platforms = null;
        this.enemySpawns = null;
        this.platformSpawns = null;
        scrollX = 0;
        startX = (short) (view.mapDims[0] * 16 - TileMap.viewWidth - 8);
        this.snapY = false;
        this.snapX = false;
        TileMap.marginX = 68;
        TileMap.marginY = 114;
        this.reset = false;
        Player2.firstTime = true;
        Player2.clearKeys();
        System.gc();
        Player2.weaponLevel = 0;
        Player2.weaponType = 0;
        Player2.attackType = 0;
    }

    /**
     * Creates one Enemy per spawn row, each set up from its own row. If the rank has no data,
     * enemies stays null. drawEnemies, updateEnemies and triggerBomb check for that case.
     */
    public void loadEnemies(Player2 target)
    {
        this.enemies = null;
        this.enemySpawns = null;
        this.enemySpawns = ResID.enemyData[this.gameRank];
        if (this.enemySpawns != null)
        {
            this.enemies = new Enemy[this.enemySpawns.length];
            for (int i = 0; i < this.enemySpawns.length; i++)
            {
                this.enemies[i] = new Enemy(this, target);
                this.enemies[i].setupFromData(this.enemySpawns[i]);
            }
        }
        this.enemySpawns = null;
    }

    /**
     * Creates one Mover per row of ResID.platformData, each set up from its own row. The temporary
     * reference is dropped before System.gc.
     */
    public void loadPlatforms()
    {
        this.platforms = null;
        this.platformSpawns = null;
        this.platformSpawns = ResID.platformData;
        if (this.platformSpawns != null)
        {
            this.platforms = new Mover[this.platformSpawns.length];
            for (int i = 0; i < this.platformSpawns.length; i++)
            {
                this.platforms[i] = new Mover();
                this.platforms[i].init(this.platformSpawns[i]);
            }
        }
        this.platformSpawns = null;
        System.gc();
    }

    /**
     * A platform is drawn when it lies within 32 pixels of the view horizontally and within 16
     * pixels vertically.
     */
    public void drawPlatforms(Graphics graphics)
    {
        if (platforms != null)
        {
            for (int i = 0; i < platforms.length; i++) {
                if( platforms[i].posX > view.cameraX-32 && platforms[i].posX < view.cameraX + view.viewWidth + 32 
                        && platforms[i].posY < view.cameraY + view.viewHeight + 16 && platforms[i].posY > view.cameraY - 16 )
                    platforms[i].draw();
            }
        }
    }
  
    /**
     * An enemy is skipped when it is fully above or below the view. Horizontally, an enemy at or
     * left of the player is tested against the left edge by its right side; an enemy right of the
     * player is tested against the right edge. This only affects drawing.
     */
    public void drawEnemies(Graphics g)
    {
        if (this.enemies != null)
        {
            for (int i = 0; i < this.enemies.length; i++) {
                if ((this.enemies[i].speedY - this.enemies[i].height >= view.cameraY + view.viewHeight) || (this.enemies[i].speedY <= view.cameraY)) {
                    continue;
                }
                if (((this.enemies[i].speedX <= this.player.speedX) && (this.enemies[i].speedX + this.enemies[i].hitBox[2] + this.enemies[i].width <= view.cameraX)) || ((this.enemies[i].speedX > this.player.speedX) && (this.enemies[i].speedX + this.enemies[i].hitBox[2] - this.enemies[i].bodyOffset >= view.cameraX + view.viewWidth))) {
                    continue;
                }
                this.enemies[i].render();
            }
        }
    }

    /**
     * Every enemy interacts with the player on every tick, whether it is on screen or not.
     */
    public void updateEnemies()
    {
        if (this.enemies != null)
        {
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].interact(player);
            }
        }
    }
    /**
     * Only platforms whose posY is above the bottom of the view move on this tick.
     */
    private final void updatePlatforms() {
        if( this.platforms != null) {
            for (int i = 0; i < platforms.length; i++) {
                if( platforms[i].posY < view.cameraY + 188 )
                    platforms[i].move();
            }
        }
    }
    
    /**
     * Vector.equals compares elements, and int arrays compare by identity, so a non-empty list
     * takes the first branch only when it is the projectiles list itself. Projectiles of types 0,
     * 2 and 3 move by step times facing plus the vertical step; type 1 stays still. Effects of
     * types 0, 3, 4 and 8 use facing; types 1, 2, 5 and 6 add the raw horizontal step.
     */
    public void updateSprites(Vector list)
    {
        for (int i = list.size() - 1; i >= 0; i--) {
            int[] arrayOfInt = (int[])list.elementAt(i);
            if (list.equals(projectiles)) {
                switch (arrayOfInt[9])
                {
                    case 0:
                    case 3:
                        arrayOfInt[0] += arrayOfInt[4] * arrayOfInt[3];
                        arrayOfInt[1] += arrayOfInt[5];
                        break;
                    case 1:
                        break;
                    case 2:
                        arrayOfInt[0] += arrayOfInt[4] * arrayOfInt[3];
                        arrayOfInt[1] += arrayOfInt[5];
                }
            } else {
                switch (arrayOfInt[9])
                {
                    case 0:
                    case 3:
                    case 4:
                    case 8:
                        arrayOfInt[0] += arrayOfInt[4] * arrayOfInt[3];
                        arrayOfInt[1] += arrayOfInt[5];
                        break;
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                        arrayOfInt[0] += arrayOfInt[4];
                        arrayOfInt[1] += arrayOfInt[5];
                }
                // An effect with sprite 39 that reaches a non-walkable point becomes a type-5
                // hazard with anim 23. It is placed 10 pixels lower except on rank 4, and
                // processHazards sets Enemy.stageClear when it ends. A type-4 effect becomes an
                // anim-38 hazard instead.
                if ((arrayOfInt[2] == 39) && (!view.isWalkable(arrayOfInt[0], arrayOfInt[1])))
                {
                    addHazard(arrayOfInt[0], arrayOfInt[1] + (this.gameRank == 4 ? 0 : 10), (byte)0, (byte)5, (byte)23, (byte)1, (byte)0);

                    list.removeElementAt(i);
                    continue;
                }
                else if ((arrayOfInt[9] == 4) && (!view.isWalkable(arrayOfInt[0], arrayOfInt[1]))) {
                    addHazard(arrayOfInt[0], arrayOfInt[1], (byte)0, (byte)0, (byte)38, (byte)2, (byte)0);
                    list.removeElementAt(i);
                    continue;
                }
            }
            // Sprites more than 10 pixels past any edge of the view are removed. The exception is
            // type 8, which may go past the right edge.
            if ((arrayOfInt[0] > view.cameraX + 176 + 10) && (arrayOfInt[9] != 8) || (arrayOfInt[0] < view.cameraX - 10) || (arrayOfInt[1] > view.cameraY + 188 + 10) || (arrayOfInt[1] < view.cameraY - 10)) {
                list.removeElementAt(i);
            }
        }
    }


    /**
     * Effect frames advance unless Controller.action is 11. Type 4 effects never advance. Type 6
     * effects are removed after one cycle, and the others loop. Only sprite 37 flips by facing.
     */
    public void drawEffects()
    {
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] arrayOfInt = (int[])effects.elementAt(i);
            switch (arrayOfInt[9])
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    GameGraphics.drawParts(arrayOfInt[2], arrayOfInt[8], arrayOfInt[0], arrayOfInt[1], (byte)arrayOfInt[10], arrayOfInt[2] == 37 ? arrayOfInt[3] == -1 : true, ResID.spriteIds[4]);
                    if ((Controller.action != 11) && (arrayOfInt[9] != 4)) {
                        arrayOfInt[10] += 1;
                    }
                    if (arrayOfInt[10] >= ResID.animFrames[arrayOfInt[2]][arrayOfInt[8]].length)
                    {
                        if (arrayOfInt[9] == 6) {
                            effects.removeElementAt(i);
                        } else {
                            arrayOfInt[10] = 0; }
                    }
                    break;
            }
        }
        // Projectiles of types 0 and 3 always draw frame 0. Type 1 loops through 4 frames. Type 2
        // plays 6 frames and is then removed. Other types are not drawn.
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            int[] arrayOfInt = (int[])projectiles.elementAt(i);
            short[] arrayOfShort = GameGraphics.getFrame(arrayOfInt[2], arrayOfInt[8], arrayOfInt[10]);
            switch (arrayOfInt[9])
            {
                case 0:
                case 3:
                    GameGraphics.drawParts(arrayOfInt[2], arrayOfInt[8], arrayOfInt[0], arrayOfInt[1], (byte)0, arrayOfInt[3] != 1, ResID.spriteIds[4]);
                    break;
                case 1:
                    GameGraphics.drawParts(arrayOfInt[2], arrayOfInt[8], arrayOfInt[0], arrayOfInt[1], (byte)arrayOfInt[10], arrayOfInt[3] != 1, ResID.spriteIds[4]);
                    if (Controller.action != 11) {
                        arrayOfInt[10] += 1;
                    }
                    if (arrayOfInt[10] < 4) {
                        continue;
                    }
                    arrayOfInt[10] = 0;
                    break;
                case 2:
                    GameGraphics.drawParts(arrayOfInt[2], arrayOfInt[8], arrayOfInt[0], arrayOfInt[1], (byte)arrayOfInt[10], arrayOfInt[3] != 1, ResID.spriteIds[4]);
                    if (Controller.action != 11) {
                        arrayOfInt[10] += 1;
                    }
                    if (arrayOfInt[10] < 6) {
                        continue;
                    }
                    projectiles.removeElementAt(i);
            }
        }
    }

    /**
     * The array layout is: [0] x, [1] y, [2] sprite, [3] facing (-1 when flipped, else 1), [4] and
     * [5] steps per tick, [6] and [7] box size, [8] anim, [9] move type, [10] frame and [11]
     * damage taken from an enemy's layer.
     */
    public static void addEffect(int x, int y, int spriteId, boolean flipped, int speedX, int speedY, int width, int height,
            int animId, int moveType, int frame, Vector vector, int damage) {
        
        int[] arrayOfInt = new int[12];
        arrayOfInt[0] = x;
        arrayOfInt[1] = y;
        arrayOfInt[2] = spriteId;
        arrayOfInt[3] = (flipped ? -1 : 1);
        arrayOfInt[4] = speedX;
        arrayOfInt[5] = speedY;
        arrayOfInt[6] = width;
        arrayOfInt[7] = height;
        arrayOfInt[8] = animId;
        arrayOfInt[9] = moveType;
        arrayOfInt[10] = frame;
        arrayOfInt[11] = damage;
        vector.addElement(arrayOfInt);
    }
    
    /**
     * Pickups move when they are drawn, so they advance once per render. Any pickup more than 16
     * pixels outside the view is dropped. State 0 moves 5 pixels per frame in direction [1]. State
     * 1 falls 8 pixels while the point 12 below is walkable, then snaps to the middle of the tile.
     * For example, y 101 becomes 96 + 8 = 104, and [6] is set so it stops falling.
     */
    public static void drawPickups(Graphics g)
    {
        for (int i = pickups.size() - 1; i >= 0; i--)
        {
            short[] arrayOfShort = (short[])pickups.elementAt(i);
            if ((arrayOfShort[2] < view.cameraX - 16) || (arrayOfShort[2] > view.cameraX + TileMap.viewWidth + 16) || (arrayOfShort[3] < view.cameraY - 16) || (arrayOfShort[3] > view.cameraY + TileMap.viewHeight + 16))
            {
                pickups.removeElementAt(i);
            }
            else
            {
             GameGraphics.drawParts(arrayOfShort[4] == 0 ? 34 : 35, arrayOfShort[0], arrayOfShort[2], arrayOfShort[3], (byte)arrayOfShort[5]++, true, ResID.spriteIds[2]);
             if (arrayOfShort[5] >= ResID.animFrames[arrayOfShort[4] == 0 ? 34 : 35][arrayOfShort[0]].length) {
                 arrayOfShort[5] = 0;
             }
             if (arrayOfShort[4] == 0) {
                 arrayOfShort[2] = ((short)(arrayOfShort[2] + arrayOfShort[1] * 5));
             } else if ((arrayOfShort[6] == 0) && (arrayOfShort[4] == 1)) {
                 if (view.isWalkable(arrayOfShort[2], arrayOfShort[3] + 12)) {
                     arrayOfShort[3] += 8;
                 }
                 else {
                     arrayOfShort[3] = ((short)(arrayOfShort[3] / 16 * 16 + 8));
                     arrayOfShort[6] = 1;
                 }
             }
            }
        }
    }

    /**
     * Hazards with anim 22 and part 1 are not drawn but still age and hurt the player. Types 3, 4
     * and 5 test the player against the current frame's box, with type 5 widened by 12. Each
     * hazard is removed after its last frame, and a type-5 hazard sets Enemy.stageClear when it
     * ends.
     */
    public void processHazards()
    {
        if (hazards.size() <= 0) {
            return;
        }
        for (int i = hazards.size() - 1; i >= 0; i--) {
            int[] arrayOfInt = (int[])hazards.elementAt(i);
            if( ( arrayOfInt[4] != 22 ) || ( arrayOfInt[5] != 1 )  )
                GameGraphics.drawParts(arrayOfInt[4], arrayOfInt[5], arrayOfInt[0], arrayOfInt[1], (byte)arrayOfInt[2], arrayOfInt[6] == 0, ResID.spriteIds[4]);
            if ((arrayOfInt[3] == 3) || (arrayOfInt[3] == 4) || (arrayOfInt[3] == 5))
            {
                short[] arrayOfShort = GameGraphics.getFrame(arrayOfInt[4], arrayOfInt[5], arrayOfInt[2]);
                if (GameGraphics.overlaps(this.player.speedX + this.player.hitBox[2] + this.player.width / 2, this.player.speedY - this.player.height / 2, this.player.width - 5, this.player.height - 5, arrayOfInt[0], arrayOfInt[1] - arrayOfShort[3] / 2, arrayOfInt[3] == 5 ? arrayOfShort[2] + 12 : arrayOfShort[2], arrayOfShort[3]) && (!this.player.dying) && (this.player.action != 14) && (this.player.action != 37) && (this.player.action != 30) && (this.player.action != 38))
                {
                    this.player.layer -= 1;
                    this.player.dead = true;
                    if(arrayOfInt[3] == 4)
                        bonusHit = true;
                    if (this.player.layer > 0) {
                        this.player.dying = true;
                        this.player.timer = 20;
                        if ((this.player.action != 18) && (this.player.action != 4) && (this.player.action != 5)) {
                            this.player.setAction(13, 19);
                        }
                    } else if (this.player.layer <= 0) {
                        this.player.setAction(14, 20);
                    }
                }
            }
            if (++arrayOfInt[2] >= ResID.animFrames[arrayOfInt[4]][arrayOfInt[5]].length) {
                if(arrayOfInt[3] == 5 )
                    Enemy.stageClear = true;
                hazards.removeElementAt(i);
            }
        }
    }

    /**
     * The array layout is: [0] x, [1] y, [2] frame, [3] type, [4] anim, [5] part and [6] a value
     * that processHazards draws flipped when it is 0.
     */
    public static void addHazard(int x, int y, byte frame, byte type, byte animId, byte dir, byte dirLeft )
    {
        hazards.addElement(new int[] { x, y, frame, type, (byte)animId, (byte)dir, (byte)dirLeft } );
    }

    /**
     * Tests a 5-pixel-wide probe around the player's hitbox against each platform, and only while
     * y is more than 6 above the platform's posY. On the first tick of contact (active true), it
     * records the player's offset from the platform. For example, player x 300 on a platform at
     * 280 gives distance 20, so after the platform moves to 290 the offset is 310. It returns on
     * the first platform that matches.
     */
    public boolean checkPlatformCollision(int x, int y, int width, int height)
    {
        if (this.platforms != null)
        {
            for (int i = 0; i < this.platforms.length; i++) {
                if ((GameGraphics.overlaps(x + this.player.hitBox[2] + width / 2, y - height / 2, 5, height, this.platforms[i].posX, this.platforms[i].posY - this.platforms[i].height / 2, this.platforms[i].width, this.platforms[i].height)) && (y < this.platforms[i].posY - 6))
                {
                    if (this.platforms[i].active) {
                        this.player.distance = ((short)(this.player.speedX - this.platforms[i].posX));
                    }
                    this.platformTop = ((short)(this.platforms[i].posY - this.platforms[i].height / 2));
                    this.platformOffset = ((short)(this.platforms[i].posX + this.player.distance));
                    this.platforms[i].active = false;
                    return true;
                }
                this.platforms[i].active = true;
            }
        }
        return false;
    }

    /**
     * Mode 1 places the spawn 12 pixels beyond the left or right edge of the view, each with about
     * even odds, and 50 below the camera top. Other modes use whatever spawnPos already holds. The
     * first enemy with lifeTicks 31 that is not done is reused: it gets a kind from variantTable,
     * the player's floorY offset and health 50. The pending position is cleared only when a slot
     * is found.
     */
    public void spawnEnemy(byte mode)
    {
        if (mode == 1) {
            this.spawnPos[0] = ((short)((random.nextInt() >>> 1) % 100 < 50 ? view.cameraX - 12 : view.cameraX + TileMap.viewWidth + 12));

            this.spawnPos[1] = ((short)(view.cameraY + 50));
        }
        if ((this.spawnPos[0] == 0) || (this.spawnPos[1] == 0)) {
            return;
        }
        int i = this.enemies.length;
        for (int j = 0; j < i; j++)
        {
            if (this.enemies[j].lifeTicks == 31 && !this.enemies[j].done )
            {
                this.enemies[j].kind = variantTable[this.gameRank][((random.nextInt() >>> 1) % variantTable[this.gameRank].length)];

                this.enemies[j].speedX = this.spawnPos[0];

                this.enemies[j].speedY = ((short)(this.spawnPos[1] + this.player.floorY));

                this.enemies[j].layer = 50;

                this.enemies[j].done = true;

                this.spawnPos[1] = 0;
                this.spawnPos[0] = 0;
                if (mode == 1)
                {
                    this.enemies[j].setAction(31, 0);
                    this.enemies[j].flipped = (this.enemies[j].speedX > this.player.speedX);
                    // Kinds 2 and 12 always take side 0. Other kinds take side 0 or 1 at random.
                    if ((this.enemies[j].kind == 2) || (this.enemies[j].kind == 12)) {
                        this.enemies[j].side = 0;
                    } else {
                        this.enemies[j].side = ((byte)((random.nextInt() >>> 1) % 100 < 50 ? 0 : 1));
                    }
                }
                break;
            }
        }
    }

    public void saveState(boolean newGame)
    {
        if (newGame)
        {
            // A true argument means new-game defaults: flag 0 set, lives 2, layer 3, everything
            // else 0, and state[8] kept.
            for (int i = 0; i < this.game.state.length; i++) {
                if (i == 5) {
                    this.game.state[i] = 2;
                } else if (i == 6) {
                    this.game.state[i] = 3;
                } else if (i == 0) {
                    this.game.state[i] = 1;
                } else if (i != 8) {
                    this.game.state[i] = 0;
                }
            }
        }
        else
        {
            // Writes the same layout that startLevel reads: the flags from index 0, then lives,
            // layer, rank and extra at 5 to 8.
            for (int i = 0; i < this.player.flags.length; i++) {
                this.game.state[i] = this.player.flags[i];
            }
            this.game.state[5] = this.player.lives;
            this.game.state[6] = ((byte)this.player.layer);
            this.game.state[7] = this.gameRank;
            this.game.state[8] = this.extra;
        }
    }

    /**
     * Markers within 15 pixels of the view are drawn at y 10.
     */
    public void drawCoins()
    {
        for (int i = 0; i < this.fireX.length; i++) {
            if ((this.fireX[i] > view.cameraX + 176 + 15) || (this.fireX[i] < view.cameraX - 15)) {
                continue;
            }
            GameGraphics.drawParts(44, 0, this.fireX[i], 10, (byte)0, true, ResID.spriteIds[3] - 1);
        }
    }
    
    /**
     * The highest-index marker strictly inside the view is the drop point. Java's remainder keeps
     * the sign, so x varies by -4 to 4 and y falls between 11 and 19, which is never zero. The
     * first enemy with lifeTicks 32 that is not done gets action 76 and sequence 0, which are set
     * directly without setAction.
     */
    public void dropItems() {
        for (int i = this.fireX.length - 1; i >= 0; i--) {
            if ((this.fireX[i] < view.cameraX + 176) && (this.fireX[i] > view.cameraX)) {
                this.dropPos[0] = ((short)(this.fireX[i] + random.nextInt() % 5));
                this.dropPos[1] = ((short)(15 + random.nextInt() % 5));
                break;
            }
        }
        if ((this.dropPos[0] == 0) || (this.dropPos[1] == 0)) {
            return;
        }
        int i = this.enemies.length;
        for (int j = 0; j < i; j++) {
            if ((this.enemies[j].lifeTicks != 32) || (this.enemies[j].done)) {
                continue;
            }
            this.enemies[j].done = true;
            this.enemies[j].speedX = this.dropPos[0];
            this.enemies[j].speedY = this.dropPos[1];
            this.enemies[j].action = 76;
            this.enemies[j].sequence = 0;
            this.dropPos[1] = 0;
            this.dropPos[0] = 0;
            break;
        }
    }
    
    /**
     * Kills every enemy within the view that the projectile test could also hit. The vertical
     * margin widens by hitReach and the horizontal margin by bodyOffset. lifeTicks 17 to 21 are
     * skipped. Death actions follow the same lifeTicks mapping as updateProjectiles, and layer is
     * set to 0. A bomb is used up and the flash starts even when no enemy qualifies.
     */
    public void triggerBomb()
    {
        if ((this.enemies != null) && (this.bombCount > 0)) {
            for (int i = 0; i < this.enemies.length; i++) {
                if ((this.enemies[i].speedY - this.enemies[i].height - this.enemies[i].hitReach >= view.cameraY + view.viewHeight) || (this.enemies[i].speedY + this.enemies[i].hitReach <= view.cameraY))
                {
                    continue;
                }
                if ((this.enemies[i].speedX + this.enemies[i].hitBox[2] + this.enemies[i].width + this.enemies[i].bodyOffset <= view.cameraX) || (this.enemies[i].speedX + (this.enemies[i].hitBox[2] - this.enemies[i].bodyOffset) >= view.cameraX + view.viewWidth))
                {
                    continue;
                }
                if ((this.enemies[i].lifeTicks == 17) || (this.enemies[i].lifeTicks == 18) || (this.enemies[i].lifeTicks == 19) || (this.enemies[i].lifeTicks == 20) || (this.enemies[i].lifeTicks == 21)) {
                    continue;
                }
                if ((this.enemies[i].action == 14) || (this.enemies[i].action == 43) || (this.enemies[i].action == 44) || (this.enemies[i].action == 26)|| (this.enemies[i].action == 28) || ( this.enemies[i].action == 45 ) || (this.enemies[ i ].action == 48 ) || (this.enemies[ i ].action == 51) || (this.enemies[ i ].action == 15 ) || (this.enemies[ i ].action == 52 ) || ( this.enemies[ i ].action == 53 )  || ( this.enemies[ i ].action == 54 )  || (this.enemies[ i ].action == 66 )|| (this.enemies[ i ].action == 70 ) )
                {
                    continue;
                }
                if ((this.enemies[i].lifeTicks == 3) || (this.enemies[i].lifeTicks == 10) || ((this.enemies[i].lifeTicks == 31) && (this.enemies[i].kind == 6))){
                    this.enemies[ i ].setAction(14, 4);
                }
                else if (this.enemies[i].lifeTicks == 6) {
                    this.enemies[i].setAction(14, 5);
                } else if ((this.enemies[i].lifeTicks == 31) && ((this.enemies[i].kind == 2) || (this.enemies[i].kind == 12)) || (this.enemies[i].lifeTicks == 7) || (this.enemies[i].lifeTicks == 32) || (this.enemies[i].lifeTicks == 12)) {
                    this.enemies[i].setAction(14, 2);
                } else if (this.enemies[i].lifeTicks == 9) {
                    this.enemies[i].setAction(14, 7);
                } else if (this.enemies[i].lifeTicks == 11) {
                    this.enemies[i].setAction(14, 16);
                } else
                    this.enemies[i].setAction(14, 3);
                if ((this.enemies[i].lifeTicks == 15) || (this.enemies[i].lifeTicks == 16)) {
                    this.enemies[i].hurt = true;
                }
                this.enemies[i].layer = 0;
            }
            bombCount--;
            flashTimer = 1;
        }
    }
    
    /**
     * With flashTimer set to 1, the first call decrements it to 0, which is even, so it fills the
     * 176 by 188 view white. The next call takes it to -1 and resets it to 0, so the flash lasts
     * one frame. x and y are the camera origin, so the fill covers the view.
     */
    public void drawFlash(int x, int y, Graphics g)
    {
        if (--this.flashTimer < 0)
        {
            this.flashTimer = 0;
        }
        else
        {
            if (this.flashTimer % 2 != 0) {
                return;
            }
            g.setClip(TileMap.cameraX, TileMap.cameraY, 176, 220);
            g.setColor(255,255,255);
            g.fillRect(x, y, 176, 188);
        }
    }
}
