/*
 * Runs one kicking game on top of GameEngine, with update called once per frame. Each frame reads
 * input through the first component, moves the player from the key bits, steps the dummy's
 * countdown-and-launch cycle, then moves the opponent with gravity, bounces and collisions.
 * Positions and speeds share one fixed-point scale (map sizes are shifted left 8 bits), and 28160
 * is the ground line the opponent lands on and most player frame changes snap to. Contacts between
 * opponent and player send it off with new speeds and score through setTimer; a landing with
 * neither grounded nor hitPending set starts animation 8, whose end costs a life.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SmashingKickGame extends GameEngine
{
    private static final int OPPONENT_MOVE_UP_SPEED1 = 1024;
    private static final int OPPONENT_KICK_SPEED1 = -256;
    private static final int OPPONENT_MOVE_SIDEWAYS = 3328;
    private static final int OPPONENT_KICK_HEIGHT = -1536;
    private static final int OPPONENT_MOVE_UP = -1792;
    private static final int OPPONENT_MOVE_UP_SPEED2 = 256;
    /**
     * Set per difficulty in init, raised up to 4 on every tenth kick, and its reaching 0 in update
     * moves the engine to state 4.
     */
    public int lives;
    private int baseTime;
    /**
     * Incremented every running frame in update and cleared by walking, so it measures idle time;
     * above 25 a standing player switches to animation 9.
     */
    public int frameCounter;
    /**
     * Loaded into waitTimer when a countdown starts; it drops by one after each countdown ends,
     * never below 1, so later launches come sooner.
     */
    private int waitDuration;
    public int waitTimer;
    /**
     * Counted in updateDummy when the opponent has touched the bonus; every tenth kick can grant a
     * life.
     */
    public int kicks;
    /**
     * Opponent velocity per frame in position units; speedY grows by 128 each frame as gravity.
     */
    private int speedX;
    private int speedY;
    /**
     * Set when the airborne opponent touches the bonus and cleared only at the next launch, in
     * init or in resume.
     */
    private boolean hitPending;
    /**
     * True once the opponent has landed; while set, no bonus or player contact is checked.
     */
    private boolean grounded;
    public Sprite player;
    public Sprite dummy;
    public Sprite opponent;
    public Sprite bonus;
    public InputState input;
    private int mapPixelWidth;
    private int mapPixelHeight;
    
    /**
     * Reads row animation * 8 of frameTable; the collision box is centered horizontally and
     * aligned to the frame's bottom, so animation 1 (4352 x 7936 with a 4352 x 3840 box) gets
     * offset (0, 4096). Animation numbers above 14 index past the 15-row table.
     */
    private void applyFrame(final Sprite sprite, final int animation) {
        sprite.animation = animation;
        final int row = animation << 3;
        final int width = frameTable[row];
        final int height = frameTable[row + 1];
        final int boxWidth = frameTable[row + 2];
        final int boxHeight = frameTable[row + 3];
        sprite.setAnimation(frameTable[row + 7], frameTable[row + 6], width, height, frameTable[row + 4], 0, frameTable[row + 5]);
        sprite.setCollisionBox(width - boxWidth >> 1, height - boxHeight, boxWidth, boxHeight);
    }
    
    public String getTitle() {
        return "SMASHINGKICK";
    }
    
    /**
     * Reached through super.init; creates sprites 0 to 3 and leaves the opponent inactive until
     * the dummy launches it.
     */
    public boolean createObjects() {
        this.player = new Sprite(0);
        this.applyFrame(this.player, 0);
        this.player.active = true;
        // Puts the player's y half its height above 28160, the same ground line the opponent's
        // landing test uses.
        this.player.setPosition(10240, 28160 - (this.player.height >> 1));
        this.player.frame = 0;
        this.dummy = new Sprite(1);
        this.applyFrame(this.dummy, 11);
        this.dummy.active = true;
        this.dummy.setPosition(2048, 24320);
        this.opponent = new Sprite(2);
        this.applyFrame(this.opponent, 10);
        this.opponent.active = false;
        
        this.opponent.setPosition(2048, 24320);
        // Bonus collectable
        this.bonus = new Sprite(3);
        this.applyFrame(this.bonus, 14);
        this.bonus.active = true;
        
        this.bonus.setPosition(30208, 24064);
        this.input = new InputState();
        return true;
    }
    
    /**
     * Steps only when the dummy's animate call returns true, cycling it through 11 (countdown), 12
     * (launch) and 13 (back to 11).
     */
    private void updateDummy() {
        if (this.dummy.animate()) {
            switch (this.dummy.animation) {
                case 11: {
                    if (this.grounded || this.hitPending) {
                        // While the opponent lies on the ground or has hit the bonus, a countdown
                        // of waitDuration ticks starts. A bonus hit is counted as a kick at that
                        // moment.
                        // hitPending stays set until the next launch, so the landing that follows
                        // a counted kick costs no life.
                        if (this.waitTimer == 0) {
                            this.waitTimer = this.waitDuration;
                            if (this.hitPending) {
                                ++this.kicks;
                                // 25 points before the difficulty multiplier applied in setTimer.
                                this.setTimer(25);       
                                this.applyFrame(this.player, 7);
                                this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                                this.listener.onEvent(2);
                            }
                        } else {
                            // Decrements happen on dummy animation steps, not every frame; at zero
                            // a waitDuration of 50 becomes 49 for the next wait and animation 12
                            // queues the launch.
                            --this.waitTimer;
                            if (this.waitTimer <= 0) {
                                if (this.waitDuration > 1) {
                                    --this.waitDuration;
                                }
                                this.applyFrame(this.dummy, 12);
                                this.listener.onEvent(5);
                            } else if (this.waitTimer <= 10 && this.state == 2) {
                                // Switched off during the last 10 steps only while the engine is
                                // in state 2.
                                this.opponent.active = false;
                            }
                        }
                        break;
                    }
                    break;
                }
                case 12: {
                    // randomBelow(40) gives 0..40, so dividing by 10 yields 0 to 4: 0 launches at
                    // -768, 2 at -2048, 3 at -2560, and 1 or 4 (only from 40) fall to the default
                    // -1280.
                    switch (this.randomBelow(40) / 10) {
                        case 0: {
                            this.speedY = -768;
                            this.speedX = OPPONENT_MOVE_UP_SPEED2;
                            break;
                        }
                        case 2: {
                            this.speedY = -2048;
                            this.speedX = OPPONENT_MOVE_UP_SPEED2;
                            break;
                        }
                        case 3: {
                            this.speedY = -2560;
                            this.speedX = OPPONENT_MOVE_UP_SPEED2;
                            break;
                        }
                        default: {
                            this.speedY = -1280;
                            this.speedX = OPPONENT_MOVE_UP_SPEED2;
                            break;
                        }
                    }
                    this.opponent.setPosition(3328, 25600);
                    this.opponent.active = true;
                    this.listener.onEvent(6);
                    this.applyFrame(this.dummy, 13);
                    // With both flags cleared, the next landing costs a life unless the opponent
                    // reaches the bonus first.
                    this.hitPending = false;
                    this.grounded = false;
                    break;
                }
                case 13: {
                    this.applyFrame(this.dummy, 11);
                    break;
                }
            }
        }
    }
    
    /**
     * Moves the opponent by its speed, bounces it off the ground line and, while it is airborne,
     * handles its contacts with the bonus and the player; the player's frame changes here only
     * through those contacts or a costly landing.
     */
    private void updatePlayer() {
        this.opponent.animate();
        this.bonus.animate();
        this.opponent.setPosition(this.opponent.x + this.speedX, this.opponent.y + this.speedY);
        // The opponent's bottom edge (top + height) at or past 28160 counts as a landing.
        if (this.opponent.top + this.opponent.height >= 28160) {
        	
            // Checking animation 8 keeps further bounces from restarting it.
            if (!this.grounded && !this.hitPending && this.player.animation != 8) {
                this.applyFrame(this.player, 8); // Killing Player
                this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                this.listener.onEvent(3);
            }
            this.grounded = true;
            this.speedX >>= 1;
            // The subtraction binds before the shift, so speedY 1536 becomes (128 - 1536) >> 1 =
            // -704. A weaker bounce such as 256 gives -64, is forced to -128 without event 7, and
            // the gravity step below turns it into 0, so the opponent settles.
            this.speedY = 128 - this.speedY >> 1;
            if (this.speedY > -128) {
                this.speedY = -128;
            } else {
                this.listener.onEvent(7);
            }
            this.opponent.setPosition(this.opponent.x, 28160 - (this.opponent.height >> 1));
        }
        this.speedY += 128;
        if (!this.grounded) {
            if (this.opponent.collidesWith(this.bonus)) {
                this.hitPending = true;
            }
            if (this.opponent.collidesWith(this.player)) {
                if (this.opponent.active) {
                    // Between x 20480 and 30208, animations 0, 1, 2 and 9 all give the same hit:
                    // animation 6, speeds (1024, -256), 10 points, and the opponent is switched
                    // off; other animations do nothing.
                    if (this.player.x > 20480 && this.player.x < 30208) {
                        switch (this.player.animation) {
                            case 0: 
                            case 1: 
                            case 2: 
                            case 9: {
                                this.applyFrame(this.player, 6);
                                this.speedX = OPPONENT_MOVE_UP_SPEED1;
                                this.speedY = OPPONENT_KICK_SPEED1;
                                this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                                this.opponent.setPosition(this.player.x + OPPONENT_MOVE_SIDEWAYS, this.player.y);
                                this.setTimer(10);
                                this.listener.onEvent(0);
                                this.opponent.active = false;
                                break;
                            }
                        }
                    }
                    else {
                        // Outside that span the player's animation picks the hit: 1 (set while
                        // moving left) gives animation 4 for 15 points, 2 gives animation 5 for
                        // 10.
                        switch (this.player.animation) {
                            case 1: {
                                this.applyFrame(this.player, 4);
                                this.speedY = OPPONENT_MOVE_UP;
                                this.speedX = OPPONENT_MOVE_UP_SPEED2;
                                this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                                this.opponent.setPosition(this.player.x - 3072, this.player.y - 1792);
                                this.setTimer(15);
                                this.listener.onEvent(0);
                                break;
                            }
                            case 2: {
                                this.applyFrame(this.player, 5);
                                this.speedY = OPPONENT_KICK_HEIGHT;
                                this.speedX = OPPONENT_MOVE_UP_SPEED2;
                                this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                                this.opponent.setPosition(this.player.x + OPPONENT_MOVE_SIDEWAYS, this.player.y);
                                this.setTimer(10);
                                this.listener.onEvent(0);
                                break;
                            }
                            case 0: 
                            case 9: {
                                // A standing player hit with opponent.top below player.top +
                                // opponent.height sends the opponent straight up at -1280 from
                                // 6400 above for 5 points; otherwise an opponent left of the
                                // player's x by more than half its width gets animation 4, the
                                // rest animation 5.
                                if (this.opponent.top < this.player.top + this.opponent.height) { 
                                    this.applyFrame(this.player, 3);
                                    this.speedY = -1280;
                                    this.speedX = OPPONENT_MOVE_UP_SPEED2;
                                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                                    this.opponent.setPosition(this.player.x, this.player.y - 6400);
                                    this.setTimer(5);
                                    this.listener.onEvent(0);
                                }
                                else if (this.opponent.x < this.player.x - (this.opponent.width >> 1)) {
                                    this.applyFrame(this.player, 4);
                                    this.speedY = OPPONENT_MOVE_UP;
                                    this.speedX = OPPONENT_MOVE_UP_SPEED2;
                                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                                    this.opponent.setPosition(this.player.x - 3072, this.player.y - 1792);
                                    this.setTimer(15);
                                    this.listener.onEvent(0);
                                }
                                else {
                                    this.applyFrame(this.player, 5);
                                    this.speedY = OPPONENT_KICK_HEIGHT;
                                    this.speedX = OPPONENT_MOVE_UP_SPEED2;
                                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                                    this.opponent.setPosition(this.player.x + OPPONENT_MOVE_SIDEWAYS, this.player.y);
                                    this.setTimer(10);
                                    this.listener.onEvent(0);
                                }
                                break;
                            }
                        }
                    }
                }
                else {
                    // A contact while inactive only reactivates the opponent, so the frame right
                    // after the span's hit cannot hit again.
                    this.opponent.active = true;
                }
            }
        }
    }
    
    /**
     * keys holds the input keys: bit 0 walks left and bit 1 right, with left taking precedence.
     * Returns false only when animation 8 finishes, which update turns into a lost life.
     */
    private boolean updateMovement(final int keys) {
        // On completion, animations 3 to 6 and 9 return to standing, 7 first checks for a bonus
        // life, and 8 reports the lost life.
        if (this.player.animate()) {
            switch (this.player.animation) {
                case 3:
                case 4:
                case 5:
                case 6: {
                    this.applyFrame(this.player, 0);
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    this.listener.onEvent(1);
                    this.opponent.active = true;
                    break;
                }
                case 7: {
                    // kicks already includes the kick that started animation 7, so the 10th, 20th
                    // and so on qualify while lives is below 4.
                    if (this.kicks % 10 == 0 && this.lives < 4) {
                        ++this.lives;
                        this.listener.onEvent(8);
                    }
                    this.applyFrame(this.player, 0);
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    this.frameCounter = 0;
                    break;
                }
                case 8: {
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    return false;
                }
                case 9: {
                    this.applyFrame(this.player, 0);
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    this.frameCounter = 0;
                    break;
                }
            }
        }
        final int x = this.player.x;
        final int y = this.player.y;
        switch (this.player.animation) {
            // Case 0 has no break and falls into case 9, so after more than 25 idle frames the
            // player switches to animation 9 and still reacts to keys in the same call.
            case 0: {
                if (this.frameCounter > 25) {
                    this.frameCounter = 0;
                    this.applyFrame(this.player, 9);
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    this.listener.onEvent(4);
                }
            }
            case 9: {
                if ((keys & 1) != 0) {
                    // A left press within 7168 of the left edge keeps the player standing.
                    if (x > 7168) {
                        this.applyFrame(this.player, 1);
                    }
                    else {
                        this.applyFrame(this.player, 0);
                        this.frameCounter = 0;
                    }
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    break;
                }
                if ((keys & 2) != 0) {
                    if (x < this.mapPixelWidth - 7168) {
                        this.applyFrame(this.player, 2);
                    }
                    else {
                        this.applyFrame(this.player, 0);
                        this.frameCounter = 0;
                    }
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    break;
                }
                break;
            }
            case 1: {
                this.frameCounter = 0;
                // Moves 768 per frame and stops at 7168: from x 7500 the step would give 6732, so
                // the player snaps to 7168 and stands.
                if (x - 768 < 7168) {
                    this.applyFrame(this.player, 0);
                    this.player.setPosition(7168, 28160 - (this.player.height >> 1));
                }
                else {
                    this.player.setPosition(x - 768, y);
                }
                if ((keys & 1) == 0) {
                    this.applyFrame(this.player, 0);
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    break;
                }
                break;
            }
            case 2: {
                this.frameCounter = 0;
                // Mirror of the left case, with the limit at mapPixelWidth - 7168.
                if (x + 768 > this.mapPixelWidth - 7168) {
                    this.applyFrame(this.player, 0);
                    this.player.setPosition(this.mapPixelWidth - 7168, 28160 - (this.player.height >> 1));
                }
                else {
                    this.player.setPosition(x + 768, y);
                }
                if ((keys & 2) == 0) {
                    this.applyFrame(this.player, 0);
                    this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                    break;
                }
                break;
            }
        }
        return true;
    }
    
    public boolean init(final int mapWidth, final int mapHeight, final int difficulty, final GameObject[] components, final startup listener, final String saveData) {
        // Set before super.init, which already calls createObjects.
        this.mapPixelWidth = mapWidth << 8;
        this.mapPixelHeight = mapHeight << 8;
        if (!super.init(mapWidth, mapHeight, difficulty, components, listener, saveData)) {
            return false;
        }
        // Difficulties 0, 1 and 2 set baseTime, waitDuration and lives to 100/50/4, 90/40/3 and
        // 80/30/2; any other value leaves them unchanged.
        switch (difficulty) {
            case 0: {
                this.baseTime = 100;
                this.waitDuration = 50;
                this.lives = 4;
                break;
            }
            case 1: {
                this.baseTime = 90;
                this.waitDuration = 40;
                this.lives = 3;
                break;
            }
            case 2: {
                this.baseTime = 80;
                this.waitDuration = 30;
                this.lives = 2;
                break;
            }
        }
        this.frameCounter = 0;
        this.waitTimer = 0;
        this.kicks = 0;
        this.hitPending = false;
        // Starting grounded lets the countdown run at once, so the first launch follows without a
        // life lost.
        this.grounded = true;
        this.speedX = 0;
        this.speedY = 0;
        return true;
    }
    
    /**
     * After GameEngine.resume, always stands the player on the ground, switches the opponent off
     * and clears the countdown and flags, so play restarts with a fresh wait whatever the state or
     * difficulty.
     */
    public void resume() {
        super.resume();
        switch (this.getDifficulty()) {
            default: {
                this.applyFrame(this.player, 0);
                this.player.setPosition(this.player.x, 28160 - (this.player.height >> 1));
                this.player.active = true;
                this.frameCounter = 0;
                this.waitTimer = 0;
                this.hitPending = false;
                this.grounded = true;
                this.speedX = 0;
                this.speedY = 0;
                this.opponent.active = false;
            }
        }
    }


    public void releaseObjects() {
        this.player = null;
        this.dummy = null;
        this.opponent = null;
        this.bonus = null;
        this.input = null;
        Runtime.getRuntime().gc();
    }
    
    /**
     * writeState writes 31 bytes of its own (1 + 6 ints + 2 booleans + 4 animation bytes) plus
     * four Sprite.write payloads; 99 is what getSerializedSize reserves for all of it.
     */
    public int extraSize() {
        return 99;
    }
    
    public void writeState(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.lives);
        dataOutputStream.writeInt(this.frameCounter);
        dataOutputStream.writeInt(this.waitTimer);
        dataOutputStream.writeInt(this.waitDuration);
        dataOutputStream.writeInt(this.kicks);
        dataOutputStream.writeInt(this.speedX);
        dataOutputStream.writeInt(this.speedY);
        dataOutputStream.writeBoolean(this.hitPending);
        dataOutputStream.writeBoolean(this.grounded);
        dataOutputStream.writeByte(this.player.animation);
        this.player.write(dataOutputStream);
        dataOutputStream.writeByte(this.dummy.animation);
        this.dummy.write(dataOutputStream);
        dataOutputStream.writeByte(this.opponent.animation);
        this.opponent.write(dataOutputStream);
        dataOutputStream.writeByte(this.bonus.animation);
        this.bonus.write(dataOutputStream);
    }
    
    /**
     * Must read fields in writeState's order; each animation is applied before the sprite's own
     * data is read, so the stored data lands on top of the frame setup.
     */
    public void readState(final DataInputStream dataInputStream) throws IOException {
        this.lives = dataInputStream.readByte();
        this.frameCounter = dataInputStream.readInt();
        this.waitTimer = dataInputStream.readInt();
        this.waitDuration = dataInputStream.readInt();
        this.kicks = dataInputStream.readInt();
        this.speedX = dataInputStream.readInt();
        this.speedY = dataInputStream.readInt();
        this.hitPending = dataInputStream.readBoolean();
        this.grounded = dataInputStream.readBoolean();
        this.applyFrame(this.player, dataInputStream.readUnsignedByte());
        this.player.read(dataInputStream);
        this.applyFrame(this.dummy, dataInputStream.readUnsignedByte());
        this.dummy.read(dataInputStream);
        this.applyFrame(this.opponent, dataInputStream.readUnsignedByte());
        this.opponent.read(dataInputStream);
        this.applyFrame(this.bonus, dataInputStream.readUnsignedByte());
        this.bonus.read(dataInputStream);
    }
    
    /**
     * Returns the state after the frame. In states 3 and 4 only the opponent keeps moving;
     * otherwise a false from updateMovement costs a life and selects state 4 at zero lives or 3
     * otherwise, while the dummy and opponent still update this same frame.
     */
    public int update() {
        this.components[0].readInput(this, this.input);
        if (this.state != 4 && this.state != 3) {
            if (!this.updateMovement(this.input.keys)) {
                --this.lives;
                if (this.lives == 0) {
                    this.cache = null;
                    this.setState(4);
                }
                else {
                    this.setState(3);
                }
            }
            this.updateDummy();
            this.updatePlayer();
            ++this.frameCounter;
        }
        else {
            this.updatePlayer();
        }
        return this.state;
    }
    
    /**
     * Scales points by difficulty (x2 on 1, x3 on 2, unchanged otherwise) before passing them to
     * components[0].addScore; setTimer(25) on difficulty 2 adds 75.
     */
    public void setTimer(int n) {
        switch (this.getDifficulty()) {
            case 1:
                n *= 2;
                break;
            case 2: {
                n *= 3;
                break;
            }
        }
        this.components[0].addScore(n, false);
    }
    
    /**
     * 100, 90 or 80 as set by init for difficulty 0, 1 or 2.
     */
    public int getBaseTime() {
        return this.baseTime;
    }
    
    // Eight values per animation: box width/height, collision width/height, then animation parameters
    private static final int[] frameTable = { 3584, 7424, 3584, 7424, 1, 1, 0, 0, 4352, 7936, 4352, 3840, 4, 1, 0, 0, 4352,
            7936, 4352, 3840, 4, 1, 0, 0, 4608, 9984, 4608, 9984, 2, 2, 0, 1, 7168, 6400, 7168, 6400, 3, 2, 0, 1, 7168,
            7168, 7168, 7168, 3, 2, 0, 1, 7168, 7168, 7168, 7168, 2, 2, 0, 1, 3584, 7424, 3584, 7424, 10, 1, 0, 1, 4096,
            6912, 4096, 6912, 2, 2, 0, 1, 3584, 7424, 3584, 7424, 3, 2, 0, 1, 1536, 1536, 1536, 1536, 4, 1, 0, 0, 5888,
            7168, 5888, 7168, 1, 1, 0, 0, 5888, 7168, 5888, 7168, 2, 2, 0, 1, 5888, 7168, 5888, 7168, 3, 2, 0, 1, 2048,
            8192, 2048, 8192, 4, 1, 0, 0 };
}
