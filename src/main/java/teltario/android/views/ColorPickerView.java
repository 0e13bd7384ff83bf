/*
 * Shows a screen with a circular color picker. onCreate inflates the layout and adds one
 * CircleColorPickerView, with a fixed starting center color, to the slider row. The view draws a
 * sweep-gradient ring around a filled center disc. Dragging on the ring recolors the disc with the
 * color under the finger. Pressing the disc draws a halo that is full strength while the finger
 * stays inside and faded once it leaves.
 */
package teltario.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import teltario.android.R;
import teltario.android.utility.SuperActivity;

public class ColorPickerView extends SuperActivity
{
	TableLayout _colorTable;
	TableRow _sliderRow;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
        tracker.trackPageView("/ColorPickerView");
		// Initialize the main view...
		setContentView( R.layout.colorpickerview );
		// Initialize color picker table...
		_colorTable = (TableLayout) findViewById( R.id.ColorPickerTable );
		// Initialize color slider row...
		_sliderRow = (TableRow) findViewById( R.id.ColorPickerRow );
		// WRAP_CONTENT lets the view's own onMeasure fix its size at 200 by 200 pixels.
		_sliderRow.addView( new CircleColorPickerView( getContext() , 0xFF005F5C ) , new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT ) );
	}
	
	public static class CircleColorPickerView extends View
	{
	    private Paint mPaint;
	    private Paint mCenterPaint;
	    /**
	     * The first and last entries are equal, so the ring and interpColor meet without a seam
	     * where the sweep wraps around.
	     */
	    private final int[] mColors = new int[] {
	        0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
	        0xFFFFFF00, 0xFFFF0000
	    };
	    
		CircleColorPickerView( Context c , int color )
	    {
	        super( c );
	        // Centered at the origin because onDraw translates the canvas to the view's center
	        // before drawing.
	        Shader s = new SweepGradient( 0 , 0 , mColors , null );
	        mPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	        mPaint.setShader( s );
	        mPaint.setStyle( Paint.Style.STROKE );
	        mPaint.setStrokeWidth( 32 );
	        mCenterPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	        mCenterPaint.setColor( color );
	        mCenterPaint.setStrokeWidth( 5 );
	    }
		
		private boolean mTrackingCenter;
	    private boolean mHighlightCenter;
		@Override 
		protected void onDraw( Canvas canvas )
	    {
	        // The stroke is centered on the oval's path: 100 - 32 * 0.5 = 84, so the ring's outer
	        // edge meets the view's edge.
	        float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;
	        canvas.translate( CENTER_X , CENTER_X );
	        canvas.drawOval( new RectF( -r , -r , r , r ) , mPaint );
	        canvas.drawCircle( 0 , 0 , CENTER_RADIUS , mCenterPaint );
	        // While the disc is pressed, a halo of radius 32 + 5 = 37 is drawn at full alpha when
	        // highlighted, or at alpha 0x80 otherwise.
	        if ( mTrackingCenter )
	        {
	            int color = mCenterPaint.getColor();
	            mCenterPaint.setStyle( Paint.Style.STROKE );
	            if ( mHighlightCenter )
	            {
	                mCenterPaint.setAlpha( 0xFF );
	            }
	            else
	            {
	                mCenterPaint.setAlpha( 0x80 );
	            }
	            canvas.drawCircle( 0 , 0 ,
	                    CENTER_RADIUS + mCenterPaint.getStrokeWidth() ,
	                    mCenterPaint );
	            // setAlpha alters the paint's color, so the style and saved color are restored for
	            // the next draw.
	            mCenterPaint.setStyle( Paint.Style.FILL );
	            mCenterPaint.setColor( color );
	        }
	    }
	                                  
	    @Override 
		protected void onMeasure( int widthMeasureSpec , int heightMeasureSpec )
	    {
	        setMeasuredDimension( CENTER_X * 2 , CENTER_X * 2 );
	    }
	    
	    private static final int CENTER_X = 100;
	    private static final int CENTER_Y = 100;
	    private static final int CENTER_RADIUS = 32;
	    
	    /**
	     * Linear blend from s to d; s 0, d 255, p 0.5 gives 0 + round(127.5) = 128.
	     */
	    private int ave( int s , int d , float p )
	    {
	        return s + Math.round( p * ( d - s ) );
	    }
	    
	    private int interpColor( int colors[] , float unit )
	    {
	        if ( unit <= 0 )
	        {
	            return colors[0];
	        }
	        if ( unit >= 1 )
	        {
	            return colors[colors.length - 1];
	        }
	        // Spreads unit over the six gaps between the seven colors; unit 0.25 gives p 1.5, so i
	        // is 1 with fraction 0.5, halfway between colors[1] and colors[2]. The clamps above
	        // keep i + 1 in range.
	        float p = unit * (colors.length - 1);
	        int i = (int)p;
	        p -= i;
	        // now p is just the fractional part [0...1) and i is the index
	        int c0 = colors[i];
	        int c1 = colors[i + 1];
	        int a = ave( Color.alpha( c0 ) , Color.alpha( c1 ) , p );
	        int r = ave( Color.red( c0 ) , Color.red( c1 ) , p );
	        int g = ave( Color.green( c0 ) , Color.green( c1 ) , p );
	        int b = ave( Color.blue( c0 ) , Color.blue( c1 ) , p );
	        return Color.argb( a , r , g , b );
	    }
	    private static final float PI = 3.1415926f;
	    
		@Override 
		public boolean onTouchEvent( MotionEvent event )
	    {
	        float x = event.getX() - CENTER_X;
	        float y = event.getY() - CENTER_Y;
	        // Coordinates are shifted so the view's center is the origin; inCenter is true within
	        // the 32-pixel disc.
	        boolean inCenter = java.lang.Math.sqrt( x * x + y * y ) <= CENTER_RADIUS;
	        switch ( event.getAction() )
	        {
	            case MotionEvent.ACTION_DOWN:
	                mTrackingCenter = inCenter;
	                if ( inCenter )
	                {
	                    mHighlightCenter = true;
	                    invalidate();
	                    break;
	                }
	            // A press outside the disc has no break and falls into this case, so the first
	            // touch on the ring already picks a color.
	            case MotionEvent.ACTION_MOVE:
	                if ( mTrackingCenter )
	                {
	                    // Redraws only when the finger crosses the disc's edge.
	                    if ( mHighlightCenter != inCenter )
	                    {
	                        mHighlightCenter = inCenter;
	                        invalidate();
	                    }
	                }
	                else
	                {
	                    float angle = (float)java.lang.Math.atan2( y , x );
	                    // need to turn angle [-PI ... PI] into unit [0....1]
	                    float unit = angle / ( 2 * PI );
	                    // atan2 gives -PI to PI, so unit starts in -0.5 to 0.5; an angle of -PI/2
	                    // gives -0.25, which becomes 0.75.
	                    if ( unit < 0 )
	                    {
	                        unit += 1;
	                    }
	                    mCenterPaint.setColor( interpColor( mColors , unit ) );
	                    invalidate();
	                }
	                break;
	            case MotionEvent.ACTION_UP:
	                // Ending a disc press clears tracking so the next draw has no halo; a release
	                // on the ring changes nothing.
	                if ( mTrackingCenter )
	                {
	                    mTrackingCenter = false; // so we draw w/o halo
	                    invalidate();
	                }
	                break;
	        }
	        // Returning true for every action keeps the rest of each gesture coming to this view.
	        return true;
	    }
	}

	/**
	 * Returns the activity itself as the Context for the picker view.
	 */
	private Context getContext()
	{
		return this;
	}
}
