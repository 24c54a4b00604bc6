/*
 * Drives one of two player characters, chosen by kind 0 or 1, as a per-tick state machine.
 * onAction stores a requested action code after refusing requests that would cut into an action
 * still playing. update then applies the current velocity and action to position, facing and
 * animation. init must run before update, since it sets kind and builds the Animator that update
 * uses without a null check. Timed actions count ticks in stepCounter or the animator's cycles and
 * drop back to action -1 themselves, and paint draws the current frame offset by the world camera.
 */
import javax.microedition.lcdui.Graphics;

/* Notes:
 * This class handles player graphics 
 * and non collision input actions
*/

public final class Player extends Sprite {

/**
 * Tick counter shared by the hold-then-release actions (4 and 5 for kind 0; 2, 3, 6 and 7 for kind
 * 1); each resets it to 0 when its count is reached.
 */
private byte stepCounter = 0;
/**
 * Frame size in pixels; every makeFrameRects x offset below is a multiple of 16, so four frames
 * from x 0 span pixels 0 to 63.
 */
private static final int height = 16;  //dimensions of the sprites
private static final int width = 16;
/**
 * Static, so every Player of one kind shares a sheet; an instance whose sprite is still null
 * rebuilds it and replaces the shared one.
 */
private static SpriteSheet animSetB;
private static SpriteSheet animSetA;
public Animator sprite;
/**
 * Static step in pixels for walking (actions 0 and 1, plus 4 and 5 for kind 1) and for action 21;
 * init sets it to 4 for all players.
 */
private static byte moveStep;
/**
 * Idle counter for action -1; walking resets it, and the idle code keeps it within 50 to 100 so
 * the byte never overflows.
 */
public byte timer;

	public Player(Level world) {
	super(world);
	}
	
	/**
	 * Resets movement state to idle (action -1, no velocity, not blocking), then builds or reuses
	 * the animation for kind k.
	 */
	public final void init(int x1, int y1, int k) {
	  super.place(null, x1, y1);
	  moveStep = 4;
	  velocity = 0;
	  blocking = false;
	  action = -1;
	  kind = k;
	  loadAnimations();
	}
	
	private final void loadAnimations() {
		switch(kind) {
				case 0:
						// Sheet and Animator are built once per instance; a later init only resets
						// facing and sequence. A failed image load is printed and building carries
						// on.
						if(sprite == null) {
							try {
								ImageCache.loadImage(12);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Ten one-row sequences; their add order fixes the indices 0 to 9 that
							// update passes to setSequence, so reordering these calls changes
							// which animation each action plays.
							int animsA[][] = SpriteSheet.makeFrameRects(0, 0, 4, 1, width, height);
							int animsB[][] = SpriteSheet.makeFrameRects(320, 0, 4, 1, width, height);
							int animsC[][] = SpriteSheet.makeFrameRects(64, 0, 4, 1, width, height);
							int animsD[][] = SpriteSheet.makeFrameRects(256, 0, 4, 1, width, height);
							int animsE[][] = SpriteSheet.makeFrameRects(128, 0, 2, 1, width, height);
							int animsF[][] = SpriteSheet.makeFrameRects(224, 0, 2, 1, width, height);
							int animsG[][] = SpriteSheet.makeFrameRects(160, 0, 2, 1, width, height);
							int animsH[][] = SpriteSheet.makeFrameRects(160, 0, 2, 1, width, height);
							int animsI[][] = SpriteSheet.makeFrameRects(192, 0, 2, 1, width, height);
							int animsJ[][] = SpriteSheet.makeFrameRects(384, 0, 2, 1, width, height);
							// The second argument matches the ten addSequence calls that follow.
							animSetA = new SpriteSheet((byte)12, 10);
							animSetA.addSequence(animsA, 50);
							animSetA.addSequence(animsB, 50);
							animSetA.addSequence(animsC, 50);
							animSetA.addSequence(animsD, 50);
							animSetA.addSequence(animsE, 200);
							animSetA.addSequence(animsF, 200);
							animSetA.addSequence(animsG, 200);
							animSetA.addSequence(animsH, 200);
							animSetA.addSequence(animsI, 300);
							animSetA.addSequence(animsJ, 300);
							sprite = new Animator(animSetA, 0, 0);
						}
						direction = 1;
						sprite.setSequence(0, false);
					break;
				case 1:
						if(sprite == null) {
							try {
								ImageCache.loadImage(13);
							} catch (Exception e) {
								e.printStackTrace();
							}
							//source x, source y, frames, sprite sheet rows, width, height				
							int animsA[][] = SpriteSheet.makeFrameRects(0, 0, 4, 1, width, height);
							int animsB[][] = SpriteSheet.makeFrameRects(384, 0, 4, 1, width, height);
							int animsC[][] = SpriteSheet.makeFrameRects(64, 0, 2, 1, width, height);
							int animsD[][] = SpriteSheet.makeFrameRects(352, 0, 2, 1, width, height);
							int animsE[][] = SpriteSheet.makeFrameRects(80, 0, 4, 1, width, height);
							int animsF[][] = SpriteSheet.makeFrameRects(304, 0, 4, 1, width, height);
							int animsG[][] = SpriteSheet.makeFrameRects(176, 0, 2, 1, width, height);
							int animsH[][] = SpriteSheet.makeFrameRects(240, 0, 2, 1, width, height);
							int animsI[][] = SpriteSheet.makeFrameRects(208, 0, 2, 1, width, height);
							int animsJ[][] = SpriteSheet.makeFrameRects(208, 0, 2, 1, width, height);
							int animsK[][] = SpriteSheet.makeFrameRects(144, 0, 2, 1, width, height);
							int animsL[][] = SpriteSheet.makeFrameRects(272, 0, 2, 1, width, height);
							int animsM[][] = SpriteSheet.makeFrameRects(448, 0, 2, 1, width, height);						
							// Thirteen sequences, indices 0 to 12 in add order; kind 1 uses 4 and
							// 5 for walking while blocking and 10 and 11 for idle.
							animSetB = new SpriteSheet((byte)13, 13);
							animSetB.addSequence(animsA, 50);
							animSetB.addSequence(animsB, 50);
							animSetB.addSequence(animsC, 1000);
							animSetB.addSequence(animsD, 1000);
							animSetB.addSequence(animsE, 200);
							animSetB.addSequence(animsF, 200);
							animSetB.addSequence(animsG, 200);
							animSetB.addSequence(animsH, 200);
							animSetB.addSequence(animsI, 200);
							animSetB.addSequence(animsJ, 200);
							animSetB.addSequence(animsK, 200);
							animSetB.addSequence(animsL, 200);
							animSetB.addSequence(animsM, 300);
							sprite = new Animator(animSetB, 0, 0);
						}
						direction = 1;
						sprite.setSequence(0, false);
					break;
		}
	}
	
	public final int getWidth() { return width; }
	
	public final int getHeight() { return height; }
	
	public final void setVelocity(int a) {
		velocity = a;
	}
	
	
	/**
	 * Runs once per tick in two phases: the first, skipped while GameCanvas.state is 10, turns
	 * velocity into facing, walking animation and bounds checks; the second applies the current
	 * action, which may move x and y.
	 */
	public final void update() {
		
		switch(kind) {
	
		case 0:
		  if(GameCanvas.state != 10) {
			  switch(velocity) {
				case 0:	
					// With no velocity, bounds are always checked. Moving checks them only when
					// Level.activePlayer matches this kind.
					world.checkBounds(this, x, y, getWidth(), getHeight());
					break;
				case 1:
					timer = 0;
					// Facing follows velocity except during actions 23 and 21, which keep the
					// direction they started with.
					if(action != 23 & action != 21) direction = 1;
					// Sequence 2 belongs to action 2 and is left running so walking does not cut
					// it off.
					if(sprite.sequence != 2) sprite.setSequence(0, false);
					sprite.advance(1); //repeat sprite cycle
					if(Level.activePlayer == 0)	world.checkBounds(this, x, y, getWidth(), getHeight());
					break; 
				case -1: 
					timer = 0;
					if(action != 23 & action != 21) direction = -1;
					if(sprite.sequence != 3)  sprite.setSequence(1, false);
					sprite.advance(1); //repeat sprite cycle
					if(Level.activePlayer == 0)	world.checkBounds(this, x, y, getWidth(), getHeight());
					break;
				case 2:
					timer = 0;
					if(action != 23 & action != 21) direction = 2;
					sprite.setSequence(7, false);
					sprite.advance(1); //repeat sprite cycle
					if(Level.activePlayer == 0)	world.checkBounds(this, x, y, getWidth(), getHeight());
					break;
				case -2: 
					timer = 0;
					if(action != 23 & action != 21) direction = -2;
					sprite.setSequence(6, false);
					sprite.advance(1); //repeat sprite cycle
					if(Level.activePlayer == 0)	world.checkBounds(this, x, y, getWidth(), getHeight());
					break;
				case 5:
					if(Level.activePlayer == 0)	world.checkBounds(this, x, y, getWidth(), getHeight());
					break;
				}
		  }
			  
			switch(action) {
				// Idle animation only when facing left or right: from tick 50 sequence 8 plays,
				// and at 100 the timer drops back to 50, so ticks 50 to 100 loop.
				case -1:
					if(direction == -1 || direction == 1) {
						timer++;
						if(timer >= 50) {
							sprite.setSequence(8, false);
							sprite.advance(1);
							if(timer == 100) timer = 50;
						}
					}
					break;
				case 0:	
					sprite.setSequence(0, false);
					sprite.advance(1);
					x+=moveStep;
					break;
				case 1:	
					sprite.setSequence(1, false);
					sprite.advance(1);
					x-=moveStep;
					break;					
				case 2:	
					sprite.setSequence(2, false);
					// Plays sequence 2 once: while the animator reports no finished cycle it
					// advances and, if canTurn, moves 4 px right; afterwards it returns to idle
					// facing right.
					if(sprite.cycles < 1) {
						sprite.advance(1); 
						if(canTurn) x+=4;
					} else { 
						setStatus((byte) -1); 
						sprite.setSequence(0, false); 
					}
					break;					
				case 3:	
					sprite.setSequence(3, false);
					if(sprite.cycles < 1) {
						sprite.advance(1); 
						if(canTurn) x-=4;
					} else { 
						setStatus((byte) -1); 
						sprite.setSequence(1, false); 
					}
					break;
				case 4: 
					sprite.setSequence(4, false);
					stepCounter++;
						// Holds frame 0 for 19 ticks; on the 20th it jumps 12 px left, shows frame
						// 1 and returns to idle with the idle timer cleared.
						if(stepCounter < 20) {
							sprite.frame = 0;
						} else {
							stepCounter = 0;
							x-=12;
							sprite.frame = 1;
							setStatus((byte) -1);
							timer = 0;
						}
					break;
				case 5: 
					sprite.setSequence(5, false);
					stepCounter++;
					// Mirror of action 4: frame 1 held, then 12 px right and frame 0.
					if(stepCounter < 20) {
						sprite.frame = 1;
					} else {
						stepCounter = 0;
						x+=12;
						sprite.frame = 0;
						setStatus((byte) -1);
						timer = 0;
					}
					break;
				case 6: 
					sprite.setSequence(6, false);
					sprite.advance(1); //repeat sprite cycle
					y-=4; 
					break;
				case 7:
					sprite.setSequence(7, false);
					sprite.advance(1); //repeat sprite cycle
					y+=4;
					break;
				case 8:	break;
				case 9: 
					sprite.setSequence(9, false);
					sprite.advance(1); 
					break;
				case 21: 
					y+=moveStep; 
					break;
				case 22: 
					// Knockback: 8 px up and 8 px horizontally, right when facing -1 and left when
					// facing 0 or 1; facing 2 or -2 does not move, and every case returns to idle
					// after one tick.
					switch(direction) {
						case -1: x+=8; //jump back one step
							y-=8; break;
						case 0: x-=8; //jump back one step
								y-=8; break;
						case 1: x-=8; //jump back one step
							y-=8; break;
					}
					setStatus((byte) -1);
					break;
				// No end of its own: moves 4 px per tick in the facing direction until another
				// onAction replaces it; vertical facings do not move.
				case 23: 
					//jump up one step
					switch(direction) {
						case -1: x-=4; 
							sprite.setSequence(1, false);  
							break;
						case 1: x+=4; 
							sprite.setSequence(0, false);  
							break;
					}
					break;
			}		
			
		   break;
		
		case 1: 
			// Same as kind 0 except that walking while blocking uses sequences 4 and 5, and
			// vertical walking uses 9 and 8.
			if(GameCanvas.state != 10) {
				switch(velocity) {
					case 0:	
						world.checkBounds(this, x, y, getWidth(), getHeight());
						break;
					case 1:
						timer = 0;
						if(action != 23 & action != 21) direction = 1;
						if(blocking) sprite.setSequence(4, false);
						else sprite.setSequence(0, false);
						sprite.advance(1); //repeat sprite cycle
						if(Level.activePlayer == 1)	world.checkBounds(this, x, y, getWidth(), getHeight());
						break; 
					case -1:
						timer = 0;
						if(action != 23 & action != 21) direction = -1;
						if(blocking) sprite.setSequence(5, false); 
						else sprite.setSequence(1, false);
						sprite.advance(1); //repeat sprite cycle
						if(Level.activePlayer == 1)	world.checkBounds(this, x, y, getWidth(), getHeight());
						break;
					case 2:
						timer = 0;
						if(action != 23 & action != 21) direction = 2;
						sprite.setSequence(9, false);
						sprite.advance(1); //repeat sprite cycle
						if(Level.activePlayer == 1)	world.checkBounds(this, x, y, getWidth(), getHeight());
						break;
					case -2:
						timer = 0;
						if(action != 23 & action != 21) direction = -2;
						sprite.setSequence(8, false);
						sprite.advance(1); //repeat sprite cycle
						if(Level.activePlayer == 1)	world.checkBounds(this, x, y, getWidth(), getHeight());
						break;
					case 5:
						if(Level.activePlayer == 1)	world.checkBounds(this, x, y, getWidth(), getHeight());
						break;
				}
			}
			
			
			switch(action) {	
				case 0:	
					sprite.setSequence(0, false);
					sprite.advance(1);
					x+=moveStep;
					break;
				case 1:	
					sprite.setSequence(1, false);
					sprite.advance(1);
					x-=moveStep;
					break;
				case 2: //block right
					sprite.setSequence(2, false);
					stepCounter++;
					// Block right: holds frame 0 for 9 ticks, then sets blocking, returns to idle
					// and shows blocking sequence 4; blocking stays on until action 13 or 14.
					if(stepCounter < 10) {
						sprite.frame = 0;
					} else {
						stepCounter = 0;
						blocking = true;
						setStatus((byte) -1);
						sprite.setSequence(4, false); 
					}
					break;
				case 3: //block left
					sprite.setSequence(3, false);
					stepCounter++;
					// Mirror of block right with frame 1 and sequence 5.
					if(stepCounter < 10) {
						sprite.frame = 1;
					} else {
						stepCounter = 0;
						blocking = true;
						setStatus((byte) -1);
						sprite.setSequence(5, false); 
					}
					break;
				case 4:
					sprite.setSequence(4, false);
					sprite.advance(1);
					x+=moveStep;					
					break;
				case 5:
					sprite.setSequence(5, false);
					sprite.advance(1);
					x-=moveStep;					
					break;
				case 6: 
					sprite.setSequence(6, false);
					stepCounter++;
					// Same hold and 12 px jump as kind 0 actions 4 and 5.
					if(stepCounter < 20) {
						sprite.frame = 0;
					} else {
						stepCounter = 0;
						x-=12;
						sprite.frame = 1;
						setStatus((byte) -1);
						timer = 0;
					}
					break; 
				case 7: 
					sprite.setSequence(7, false);
					stepCounter++;
					if(stepCounter < 20) {
						sprite.frame = 1;
					} else {
						stepCounter = 0;
						x+=12;
						sprite.frame = 0;
						setStatus((byte) -1);
						timer = 0;
					}
					break; 
				case 8:
					sprite.setSequence(8, false);
					sprite.advance(1);
					y-=4;					
					break;
				case 9:
					sprite.setSequence(9, false);
					sprite.advance(1);
					y+=4;					
					break;
				case 10:
					break; 
				case 11:
					break; 
				case 12: 
					sprite.setSequence(12, false);
					sprite.advance(1); 
					break;
				case 13: 
					// Actions 13 and 14 drop blocking and show plain walking frames; they have no
					// end of their own.
					sprite.setSequence(0, false);
					blocking = false;
					break;
				case 14: 
					sprite.setSequence(1, false);	
					blocking = false;
					break;
				case -1: 
					// Runs only when not blocking; facing 1: ticks 50 to 59 show sequence 10, 60
					// to 69 its frame 1, 70 to 99 sequence 0, and 100 resets to 50, so the stages
					// repeat every 50 ticks.
					if(blocking == false) {
						timer++;
						switch(direction) {
							case 1:	if(timer >= 50 && timer < 60){
										sprite.setSequence(10, false);
									} else if(timer >= 60 && timer < 70) {
										sprite.frame = 1;
									} else if(timer >= 70 && timer < 100) {
										sprite.setSequence(0, false);
									}
								break;
							// Facing -1 mirrors this: sequence 11 at frame 1, then frame 0, then
							// sequence 1.
							case -1: if(timer >= 50 && timer < 60){
										sprite.setSequence(11, false);
										sprite.frame = 1;
									} else if(timer >= 60 && timer < 70) {
										sprite.frame = 0;
									} else if(timer >= 70 && timer < 100) {
										sprite.setSequence(1, false);
									}
									break;
						}
						if(timer == 100) timer = 50;
					}
					break;
				case 21: 
					y+=moveStep; 
					break;
				case 22: 
					switch(direction) {
						case -1: 
							x+=8; //jump back one step
							y-=8; break;
						case 0: 
							x-=8; //jump back one step
							y-=8; break;
						case 1: 
							x-=8; //jump back one step
							y-=8; break;
					}
					setStatus((byte) -1);
					break;
				case 23: 
					//jump up one step
					switch(direction) {
				
						case -1: 
							x-=4; 
							break;
						case 1: 
							x+=4; 
							break;
					}
					break;
				}
			
			break;
		}
		
	}
	
	/**
	 * Subtracts the camera offset to turn world coordinates into screen ones; a player without a
	 * sprite is not drawn.
	 */
	public final void paint(Graphics g) {
		if(sprite != null) sprite.paint(g, x-world.cameraX, y-world.cameraY);	
	}
	

	/**
	 * Checks a requested action against the current one before storing it, so timed and knockback
	 * actions are not cut short; codes not listed are ignored.
	 */
	public final void onAction(byte a) {
		switch(kind) {
		case 0:
			switch(a) {
			case -1: 
				// Idle is refused during actions 2 to 5, 22 and 9; the timer is cleared only when
				// leaving a non-idle action, so repeated idle requests do not restart the idle
				// countdown.
				if(action != 3 && action != 2 && action != 5 && action != 4 && action != 22 && action != 9) {
					if(action != -1) timer = 0;
					setStatus((byte) -1);
				}
				break;
			case 0: 
				// Walking cannot interrupt knockback (22) or the hold actions 4 and 5.
				if(action != 22 && action != 5 && action != 4) {
					setStatus((byte) 0);					
				}
				break;
			case 1: 
				if(action != 22 && action != 5 && action != 4) {
					setStatus((byte) 1);					
				}
				break;
			case 2: setStatus((byte) 2); break;
			case 3: setStatus((byte) 3); break;
			case 4: setStatus((byte) 4); break;
			case 5: setStatus((byte) 5); break;
			case 6: setStatus((byte) 6); break;
			case 7: setStatus((byte) 7); break;
			case 8: setStatus((byte) 8); break;
			case 9: setStatus((byte) 9); break;
			case 21: 
				// Action 21 is refused during the one-shot actions 2 and 3.
				if(action != 3 && action != 2) {
					setStatus((byte) 21);
				}
				break;
			case 22: setStatus((byte) 22); break;
			case 23: setStatus((byte) 23); break;
			}
			break;
		case 1:
			switch(a) {
			case -1: 
				// Kind 1 protects blocks 2 and 3, holds 6 and 7, knockback 22 and, against idle
				// only, action 12.
				if(action != 3 && action != 2 && action != 7 && action != 6 && action != 22 && action != 12) {
					if(action != -1) timer = 0;
					setStatus((byte) -1); 
				}
				break;
			case 0: 
				if(action != 3 && action != 2 && action != 7 && action != 6 && action != 22) {
					setStatus((byte) 0);					
				}
				break;
			case 1: 
				if(action != 3 && action != 2 && action != 7 && action != 6 && action != 22) {
					setStatus((byte) 1);					
				}
				break;
			case 2: setStatus((byte) 2); break;
			case 3: setStatus((byte) 3); break;
			case 4: 
				// Walking while blocking is refused only during knockback.
				if(action != 22) {
					setStatus((byte) 4);					
				}
				break;
			case 5: 
				if(action != 22) {
					setStatus((byte) 5);					
				}
				break;
			case 6: setStatus((byte) 6); break;
			case 7: setStatus((byte) 7); break;
			case 8: setStatus((byte) 8); break;
			case 9: setStatus((byte) 9); break;
			case 10: setStatus((byte) 10); break;
			case 11: setStatus((byte) 11); break;
			case 12: setStatus((byte) 12); break;
			case 13: setStatus((byte) 13); break;
			case 14: setStatus((byte) 14); break;
			case 21: setStatus((byte) 21); break;
			case 22: setStatus((byte) 22); break;
			case 23: setStatus((byte) 23); break;
			}
			break;
		}
	
	}
	
	private final void setStatus(byte a) {
		action = a;
	}
	
}
