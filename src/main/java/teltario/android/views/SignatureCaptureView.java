/*
 * Captures a handwritten signature on a landscape screen and hands it back through two static
 * fields, because the activity finishes with a result code but no Intent data. The nested Panel is
 * a SurfaceView that records each touch stroke twice: as a Path in its own list for drawing, and
 * as integer points in signatureData.LineSegments. A TutorialThread redraws the surface in a loop.
 * Touch handling, clearing and the draw loop all lock the same SurfaceHolder, so the path list
 * does not change while a frame walks it. Accept renders the paths into signatureImage and returns
 * RESULT_OK, while Cancel and Reject return RESULT_CANCELED.
 */
package teltario.android.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSignatureData;
import teltario.android.utility.SuperActivity;

public class SignatureCaptureView extends SuperActivity
{
    public static final int MENU_ITEM_CLEAR = 1;
    public static final int MENU_ITEM_ACCEPT = 2;
    public static final int MENU_ITEM_REJECT = 3;
    /**
     * Static, so its LineSegments outlive this activity; Panel appends one point list per stroke
     * and ClearGraphics empties it.
     */
    public static TeltaRioSignatureData signatureData = new TeltaRioSignatureData();
    /**
     * Stays null until Accept is chosen; each accept replaces it with a new bitmap the size of the
     * panel.
     */
    public static Bitmap signatureImage = null;

    private Panel _drawingPanel;
    private RelativeLayout sigPanel;
    private Button clear;
    private Button accept;
    private Button cancel;
    /**
     * Shared by the live drawing and the bitmap built on accept, so strokes look the same in both.
     */
    private Paint mPaint;
    /**
     * Used only for the live outline of the writable area; it is not drawn into the saved bitmap.
     */
    private Paint mPaintBorder;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sig_capture_view);
        tracker.trackPageView("/SignatureCaptureView");
        sigPanel = (RelativeLayout)this.findViewById(R.id.sig_panel);

        clear = (Button)this.findViewById(R.id.clear_button);
        accept = (Button)this.findViewById(R.id.accept_buton);
        cancel = (Button)this.findViewById(R.id.cancel_button);

        isAbleToGoBack = false;

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setColor(0xFFFFFF00);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2);

        mPaintBorder = new Paint();
        mPaintBorder.setDither(true);
        mPaintBorder.setColor(0xFFFF0000);
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setStrokeJoin(Paint.Join.ROUND);
        mPaintBorder.setStrokeCap(Paint.Cap.ROUND);
        mPaintBorder.setStrokeWidth(1);



        accept.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                finishSignatureCapture();
            }
        });

        clear.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                _drawingPanel.ClearGraphics();
            }
        });

        cancel.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                SignatureCaptureView.this.setResult(RESULT_CANCELED, null);
                SignatureCaptureView.this.finish();
            }
        });

        this.setTitle("Enter Signature In Highlighted Area...");
        // The click listeners above only touch _drawingPanel when clicked, which happens after it
        // is assigned here.
        _drawingPanel = new Panel(this);
        // FILL_PARENT on both axes sizes the panel to sig_panel, and that full size, not the
        // capped working area, becomes the saved bitmap size.
        sigPanel.addView(_drawingPanel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_ITEM_ACCEPT, Menu.NONE, "Accept");
        menu.add(Menu.NONE, MENU_ITEM_CLEAR, Menu.NONE, "Clear");
        menu.add(Menu.NONE, MENU_ITEM_REJECT, Menu.NONE, "Reject");
        return true;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case MENU_ITEM_CLEAR:
                _drawingPanel.ClearGraphics();
                break;

            case MENU_ITEM_ACCEPT:
                finishSignatureCapture();
                break;
            case MENU_ITEM_REJECT:
            	setResult(RESULT_CANCELED, null);
            	this.finish();
            	break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }




    private void finishSignatureCapture()
    {
        // The canvas size is stored with the points so the integer coordinates in LineSegments can
        // be read against the panel they were drawn on.
        signatureData.CanvasHeight = _drawingPanel.getHeight();
        signatureData.CanvasWidth = _drawingPanel.getWidth();
        // RGB_565 holds no alpha, so the black fill below is the background wherever no stroke
        // lands.
        signatureImage = Bitmap.createBitmap(_drawingPanel.getWidth(), _drawingPanel.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(signatureImage);
        canvas.drawColor(Color.BLACK);

        // Replays every path with the same stroke paint as the screen but without the border path,
        // so only the signature lines reach the image.
        Iterator<Path> itr = _drawingPanel._graphics.iterator();

        while (itr.hasNext())
        {
            Path p = itr.next();
            canvas.drawPath(p, mPaint);
        }

        setResult(RESULT_OK, null);
        this.finish();
    }


    /**
     * Render loop for one Panel: while the running flag is set, it locks the surface canvas, has
     * the panel draw a frame, and posts it. The panel's surface callbacks set the flag before
     * start() and clear it before join().
     */
    class TutorialThread extends Thread
    {
        private SurfaceHolder _surfaceHolder;
        private Panel _panel;
        private boolean _run = false;

        public TutorialThread(SurfaceHolder surfaceHolder, Panel panel)
        {
            _surfaceHolder = surfaceHolder;
            _panel = panel;
        }

        public void setRunning(boolean run) // Allow us to stop the thread
        {
            _run = run;
        }

        public SurfaceHolder getSurfaceHolder()
        {
            return _surfaceHolder;
        }




        @Override
        public void run()
        {
            Canvas c;
            while (_run)
            {
                c = null;
                try
                {
                    // lockCanvas returns null when the surface is not ready; onDraw then does
                    // nothing and nothing is posted.
                    c = _surfaceHolder.lockCanvas(null);
                    // The same lock guards onTouchEvent and ClearGraphics, so _graphics cannot
                    // change while onDraw iterates it.
                    synchronized (_surfaceHolder)
                    {
                        _panel.onDraw(c);
                    }
                }
                finally
                {
                    // do this in a finally so that if an exception is thrown during the above, we don't leave the Surface in an inconsistent state
                    if (c != null)
                    {
                        _surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }


    class GraphicObject
    {
        private Bitmap _bitmap;
        private Coordinates _coordinates;

        public GraphicObject(Bitmap bitmap)
        {
            _bitmap = bitmap;
            _coordinates = new Coordinates();
        }

        public Bitmap getGraphic()
        {
            return _bitmap;
        }

        public Coordinates getCoordinates()
        {
            return _coordinates;
        }

        /**
         * Stores the bitmap's top-left corner but reads and writes its centre. For a bitmap 40
         * wide, setX(120) stores _x = 100 and getX() returns 120. The initial _x of 100 puts the
         * centre at 120, and toString prints the stored corner values, not the centre.
         */
        public class Coordinates
        {
            private int _x = 100;
            private int _y = 0;

            // gets
            public int getX()
            {
                return _x + (_bitmap.getWidth() / 2);
            }

            // sets
            public void setX(int value)
            {
                _x = value - (_bitmap.getWidth() / 2);
            }

            // gets
            public int getY()
            {
                return _y + (_bitmap.getHeight() / 2);
            }

            // sets
            public void setY(int value)
            {
                _y = value - (_bitmap.getHeight() / 2);
            }

            @Override
            public String toString()
            {
                return "Coordinates: (" + _x + "/" + _y + ")";
            }
        }
    }


    // =============================================================================================================
    // Panel Subclass
    // =============================================================================================================

    class Panel extends SurfaceView implements SurfaceHolder.Callback
    {
        /**
         * Replaced by a new thread in each surfaceCreated. The one built in the constructor is
         * never started and only supplies the holder that onTouchEvent and ClearGraphics lock
         * before any surface exists.
         */
        private TutorialThread _thread;
        /**
         * Changed only under the SurfaceHolder lock, by onTouchEvent and ClearGraphics.
         */
        public ArrayList<Path> _graphics = new ArrayList<Path>();
        /**
         * The stroke being drawn, or null when the last press began outside the working area;
         * moves and lifts extend it only when it is not null.
         */
        Path path = null;
        Path borderPath = null;
        /**
         * The same list object is also held in signatureData.LineSegments, so adding a point here
         * updates the shared data.
         */
        private LinkedList<Point> _currentPath;
        /**
         * Stays -1 until the first frame with a canvas sizes the area, so isValidPoint rejects
         * every touch before then.
         */
        private int _workingWidth = -1;
        private int _workingHeight = -1;


        public Panel(Context context)
        {
            super(context);
            getHolder().addCallback(this);
            _thread = new TutorialThread(getHolder(), this);
            setFocusable(true);
        }

        /**
         * The area is one pixel less than the canvas in each direction, capped at 500 by 250. An
         * 800x480 canvas gives 500x250, and a 400x200 canvas gives 399x199. The border traces that
         * rectangle from the origin, so the area sits in the panel's top-left corner.
         */
        private void CreateWorkingArea(Canvas canvas)
        {
            _workingWidth = canvas.getWidth() - 1;
            _workingHeight = canvas.getHeight() - 1;

            if (_workingWidth > 500)
                _workingWidth = 500;

            if (_workingHeight > 250)
                _workingHeight = 250;

            borderPath = new Path();
            borderPath.moveTo(0, 0);
            borderPath.lineTo(_workingWidth, 0);
            borderPath.lineTo(_workingWidth, _workingHeight);
            borderPath.lineTo(0, _workingHeight);
            borderPath.lineTo(0, 0);
        }

        /**
         * Accepts a point only strictly inside the border on each axis after truncating to int.
         * With a width of 500, x from 1.0 up to 499.99 passes, while 0.5 (truncated to 0) and
         * 500.0 fail. While the size is still -1, every point fails.
         */
        private boolean isValidPoint(float x, float y)
        {
            boolean valid = true;

            int tx  = (int)x;
            int ty = (int)y;

            if (tx < 1 || tx >= _workingWidth)
                valid = false;

            if (ty < 1 || ty >= _workingHeight)
                valid = false;

            return valid;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            synchronized (_thread.getSurfaceHolder())
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                	// A press outside the area starts no stroke, so its moves must not extend the
                	// previous one.
                	path = null;
                	if (isValidPoint(event.getX(), event.getY()))
                	{
	                    // moveTo and lineTo to the same point give the path a segment even if the
	                    // finger never moves. Adding the path to _graphics at once lets the draw
	                    // thread show the stroke while it is being drawn.
	                    path = new Path();
	                    path.moveTo(event.getX(), event.getY());
	                    path.lineTo(event.getX(), event.getY());
	                    _graphics.add(path);
	
	                    // A new point list is registered in the shared data before its first
	                    // point, so LineSegments holds one list per accepted press.
	                    _currentPath = new LinkedList<Point>();
	                    signatureData.LineSegments.add(_currentPath);
	                    _currentPath.add(new Point((int) event.getX(), (int) event.getY()));
                	}
                }
                else
                {
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                    {
                    	// Points outside the area are dropped without ending the stroke, so a
                    	// finger that leaves and re-enters the area is joined by a straight line
                    	// from the last kept point.
                    	if (path != null && isValidPoint(event.getX(), event.getY()))
                    	{
	                        path.lineTo(event.getX(), event.getY());
	
	                        _currentPath.add(new Point((int) event.getX(), (int) event.getY()));
                    	}
                    }
                    else
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                        	if (path != null && isValidPoint(event.getX(), event.getY()))
                        	{
                        		path.lineTo(event.getX(), event.getY());
                            	_currentPath.add(new Point((int) event.getX(), (int) event.getY()));
                        	}
                        }
                    }
                }
                // Returning true for every event, including presses outside the area, keeps the
                // rest of the gesture coming to this view.
                return true;
            }
        }

        /**
         * Runs on the TutorialThread, not the UI thread. Each frame repaints everything: the
         * background, then the border, then every stored path.
         */
        @Override
        public void onDraw(Canvas canvas)
        {
            if (canvas != null)
            {

            	// The area is sized once, from the first non-null canvas; later size changes keep
            	// that first size.
            	if (_workingWidth < 0)
            	{
            		CreateWorkingArea(canvas);
            	}

                canvas.drawColor(Color.BLACK);

                if (borderPath != null)
                    canvas.drawPath(borderPath, mPaintBorder);

                for (Path toDraw : _graphics)
                {
                    canvas.drawPath(toDraw, mPaint);
                }
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        }

        public void surfaceCreated(SurfaceHolder holder)
        {
            // A surface made again after surfaceDestroyed gets a new thread; a finished thread
            // cannot be started twice.
            _thread = new TutorialThread(getHolder(), this);
            // The flag must be set before start(), or run() would find it false and return at
            // once.
            _thread.setRunning(true);
            _thread.start();
        }

        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // tell the thread to shut down and wait for it to finish
            // this is a clean shutdown
            boolean retry = true;
            // Clearing the flag lets the loop end after its current frame, and join waits so no
            // frame is drawing once the surface goes away. An interrupt only repeats the join.
            _thread.setRunning(false);
            while (retry)
            {
                try
                {
                    _thread.join();
                    retry = false;
                }
                catch (InterruptedException e)
                {
                }
            }
        }

        public void ClearGraphics()
        {
            // Drawn paths and recorded point lists are emptied together under the draw lock, so
            // they stay one-to-one and no frame iterates a list being cleared.
            synchronized (_thread.getSurfaceHolder())
            {
                _graphics.clear();
                signatureData.LineSegments.clear();
            }
        }
    }

}
