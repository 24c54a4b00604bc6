/*
 * Stores sprite-sheet animations as arrays of cells and draws one cell at a time from a cached
 * image. Each action added through addFrame holds its cells, each {sheetX, sheetY, width, height},
 * and a total duration that the getters split evenly across its frames. buildGrid produces such
 * cell arrays from a regular grid.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationSet
{
  private byte imageIndex;

  private int[][][] frames;
  private int[] durations;
  private int[] firstCells;
  private int[] currentCells;

  /**
   * Number of actions added so far, and the next action index; it can lag the capacity given to
   * the constructor.
   */
  private int count;

  public AnimationSet( byte imageIndex, int count )
  {
    this.imageIndex = imageIndex;
    this.durations = new int[count];
    this.firstCells = new int[count];
    this.currentCells = new int[count];
    this.frames = new int[count][][];
  }

  public final void addFrame( int[][] frames, int duration )
  {
    int newIndex = this.count;
    this.count = newIndex + 1;
    // Once the preallocated slots are used up, all four parallel arrays are passed to the TextUtil
    // helpers with a growth of 1, keeping them indexed alike.
    if( newIndex >= this.frames.length )
    {
      this.durations = TextUtil.extendIntArray( this.durations, 1 );
      this.firstCells = TextUtil.extendIntArray( this.firstCells, 1 );
      this.currentCells = TextUtil.extendIntArray( this.currentCells, 1 );
      this.frames = TextUtil.extendIntArray3D( this.frames, 1 );
    }
    this.durations[newIndex] = duration;
    this.firstCells[newIndex] = frames[0][0];
    this.currentCells[newIndex] = frames[0][0];
    this.frames[newIndex] = frames;
  }

  public final int getFrameCount( int action )
  {
    return frames[action].length;
  }

  public final int getTotalTime( int action )
  {
    return durations[action];
  }

  public final int getFrameDuration( int action )
  {
    // Integer division, so 600 ms over 3 frames gives 200, and 500 over 3 gives 166.
    return durations[action] / frames[action].length;
  }

  public final void drawFrame( Graphics graphics, int action, int frame, int x, int y )
  {
    graphics.setClip( x, y, frames[action][frame][2], frames[action][frame][3] );
    // Shifting the whole sheet by the cell's origin puts that cell at (x, y), and the clip hides
    // everything else.
    graphics.drawImage( ImageCache.getImage( imageIndex ), x - frames[action][frame][0], y - frames[action][frame][1], Graphics.TOP | Graphics.LEFT );
  }

  public static final Image loadImage( String filename, int type, int yOffset )
  {
    try
    {
      Image image = Image.createImage( filename );
      if( type == 0 && yOffset == 0 )
        return image;
    }
    catch( IOException e )
    {
      System.out.println( new StringBuffer( "can't load file: " ).append( filename ).toString() );
    }
    return null;
  }

  public static final int[][] buildGrid( int startX, int startY, int columns, int rows, int cellWidth, int cellHeight )
  {
    int[][] result = new int[columns * rows][];
    int place = 0;
    for( int i = 0; i < rows; i++ )
    {
      for( int j = 0; j < columns; j++ )
      {
        // Row-major, so with 2 columns of 16x16 cells from (0, 0), index 2 is {0, 16, 16, 16}.
        result[place++] = new int[]
        { startX + j * cellWidth, startY + i * cellHeight, cellWidth, cellHeight };
      }
    }
    return result;
  }
}
