/*
 * Animates a loading screen on a transparent SurfaceView drawn above other views, using a
 * background thread that draws clouds, a plane and text. The surface callbacks record the size and
 * mark the surface ready, and surfaceChanged starts the thread when auto mode is on. The thread
 * waits for that ready flag, builds its sprites once, then redraws about every 50 ms until stopped
 * or the surface is gone. It then releases the sprites and clears its thread reference, so a later
 * start creates a new thread.
 */
package com.zalrevia.ott.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrevia.ott.fodder.Cloud;
import com.zalrevia.ott.fodder.LoadText;
import com.zalrevia.ott.fodder.Plane;
import com.zalrevia.ott.jdegdq.R;

public class LoadSurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable {

    private Resources res;
    private SurfaceHolder surfaceHolder;
    private int surfaceWidth = 0,surfaceHeight = 0;
    private volatile boolean isRuning = true;
    /**
     * isOK is set only in surfaceChanged and gates the wait in run; isAuto decides whether
     * surfaceChanged starts drawing.
     */
    private volatile boolean isOK = false,isAuto = true;
    private Thread thread;
    private Plane plane;
    private LoadText loadText;
    public LoadSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadSurfaceView(Context context)
    {
        super(context);
        init(context);
    }
    public LoadSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Scale passed to every sprite: 1280 gives 0.8, 1920 gives 1.2, and any other width keeps the
     * previous value.
     */
    private float proportion = 1;
    private int sWidth  = 0;
    /**
     * It only has effect if called before run leaves its wait loop, because sWidth and proportion
     * are read once when the sprites are built.
     */
    public void setsWidth(int sWidth) {
        this.sWidth = sWidth;
        if (sWidth == 1280){
            proportion = 0.8f;
        }else if(sWidth == 1920){
            proportion = 1.2f;
        }
    }

    public void setAuto(boolean b){
        isAuto = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    private void init(Context context){
        res = context.getResources();
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }
    /**
     * No new thread is made while one exists; run nulls the field on exit so a later call starts a
     * fresh one.
     */
    public void start(){
        isRuning = true;
        if(thread==null){
            thread = new Thread(this);
            thread.start();
        }
    }
    /**
     * Only clears the flag, so the loop ends after its current frame and sleep.
     */
    public void stop(){
        isRuning = false;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        surfaceWidth = this.getWidth();
        surfaceHeight = this.getHeight();
        // Resets the flag so a surface change after stop lets drawing run again.
        isRuning = true;
        this.surfaceHolder = holder;
        isOK = true;
        if (isAuto){
            start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceWidth = this.getWidth();
        surfaceHeight = this.getHeight();
        this.surfaceHolder = holder;

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    @Override
    public void run() {
        try{
            // wait until the surface has its size
            while(isRuning && !isOK){
                try {
                    // If stop is called during this wait, the sprites are still built but no frame
                    // is drawn.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }

            Cloud.init(surfaceWidth,surfaceHeight,res,R.drawable.img_cloud, proportion);
            plane = new Plane(surfaceWidth,surfaceHeight,res,R.drawable.img_plane,proportion);
            loadText = new LoadText(surfaceWidth,surfaceHeight,"正 在 加 载", proportion);
            // These speeds are static, so they stay changed for any later instance.
            if (sWidth == 1920){
                Cloud.SPEED = -4;
                Plane.SPEEDY = 2;
            }
            while(isRuning){
                Canvas canvas = surfaceHolder.lockCanvas();
                if(canvas == null){// surface 已销毁, 停止绘制
                    break;
                }
                // Clearing to transparent keeps old frames from showing through the translucent
                // surface; clouds are drawn first, the text last.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Cloud.draw(canvas);
                plane.draw(canvas);
                loadText.draw(canvas);

                surfaceHolder.unlockCanvasAndPost(canvas);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {}
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs after a normal stop, a null canvas or a caught exception.
        Cloud.recycle();
        if(plane != null){
            plane.recycle();
        }
        if(loadText != null){
            loadText.recycle();
        }
        plane = null;
        loadText = null;
        thread = null;
    }

}
