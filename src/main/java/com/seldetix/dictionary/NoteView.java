/*
 * Draws the word notebook on a SurfaceView. init loads the stored entries numbered 1 to Utils.sum,
 * keeping the kept texts in str and their entry numbers in fil. surfaceCreated lays those texts
 * out as Word boxes that flow left to right across ruled lines, then starts a render thread that
 * redraws about every 30 ms until surfaceDestroyed clears flag. Touch input scrolls the page
 * through scry, which every draw helper subtracts from its y coordinate. A tap on a word opens a
 * dialog with its definition, a link to the detail screen and a delete action. W and H are one
 * percent of the surface size, so no layout value is valid until surfaceCreated has run.
 */
package com.seldetix.dictionary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seldetix.dictionary.tools.View.CustomDialog;
import com.seldetix.dictionary.utils.Utils;

import java.io.File;

public class NoteView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
    private SurfaceHolder sfh;
    private Paint paint;
    private Thread th;
    private boolean flag;
    /**
     * Canvas locked for the current frame; the draw helpers write to it and are only meaningful
     * while myDraw holds the lock.
     */
    private Canvas canvas;
    /**
     * Target frame period in milliseconds used by run.
     */
    private final int delay = 30;
    /**
     * One percent of the surface width and height; every position and size below is a multiple of
     * these.
     */
    private float W, H;
    private Bitmap titlebmp, imagebmp[];
    private String str[];
    /**
     * i is a loop counter shared by several methods; sum counts the kept entries, fil[k] is the
     * stored entry number behind str[k], and linesum is the number of ruled lines drawn.
     */
    private int i, sum, fil[], linesum;
    private Word word[];
    /**
     * X,Y hold the latest touch point and xx,yy the point where the press began; scry is the
     * scroll offset and prescry the offset when the current drag began; start is the y of the
     * first ruled line, height the line spacing, left the side margin and div the gap between
     * words.
     */
    private double X, Y, xx, yy, scry, start, height, left, div, prescry;
    /**
     * 1 from ACTION_DOWN until the matching ACTION_UP, otherwise 0; only then do drags scroll.
     */
    private int press;

    /**
     * Bitmaps and entries are loaded here, before the surface exists, so str and sum are ready
     * when surfaceCreated builds the layout.
     */
    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadpicture();

        sfh = this.getHolder();
        sfh.addCallback(this);
        paint = new Paint();
        paint.setTypeface(Typeface.SERIF);
        setFocusable(true);
        init();
        press = 0;
    }

    /**
     * Decodes the title and the two corner images once; myDraw rescales them every frame.
     */
    public void loadpicture() {
        titlebmp = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.title);
        imagebmp = new Bitmap[2];
        imagebmp[0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.image1);
        imagebmp[1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.image2);
    }

    /**
     * Example: on a 1080x1920 surface W is 10.8 and H is 19.2, so the first line sits at y 384,
     * lines are 153.6 apart and the margins and word gap are 54.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        W = (float) this.getWidth() / 100;
        H = (float) this.getHeight() / 100;
        prescry = scry = 0;
        start = H * 20;
        height = H * 8;
        left = W * 5;
        div = W * 5;

        // With no entries a dialog is shown and word stays null, which is harmless because every
        // loop over word stops at sum.
        if (sum == 0)// 生词本无记录
        {
            new CustomDialog.Builder(NoteActivity.getInstance()).setTitle("生词本")
                    .setMessage("无记录").setPositiveButton("确定", null).create()
                    .show();
        } else {
            word = new Word[sum];
            // Each Word is passed the index of its left neighbour (i - 1) and reads that
            // neighbour's position, so the Words must be built in ascending order; the first gets
            // -1 and is placed at the top-left.
            for (i = 0; i < sum; i++) {
                word[i] = new Word(str[i], i - 1, H * 4);
            }
        }
        // linesum is the number of lines down to the last word's line. For example, a last word at
        // start + 3*height gives 3 + 1 = 4 lines, which is then raised to the minimum of 12 so the
        // page always shows a full sheet of ruled lines.
        if (sum == 0)
            linesum = 1;
        else
            linesum = (int) ((word[sum - 1].y - start) / height + 1);

        if (linesum < 12)
            linesum = 12;
        // flag must be true before the thread starts, since run loops only while it holds.
        flag = true;
        th = new Thread(this);
        th.start();
    }

    /**
     * Reads every stored entry from 1 to Utils.sum. The arrays are sized for all of them, but only
     * the first sum slots are filled, and fil keeps each kept text's entry number so delete can
     * find its file.
     */
    public void init() {// 重建str[]数组;
        int m = Utils.sum;
        sum = 0;
        str = new String[m];
        fil = new int[m];
        for (i = 0; i < m; i++) {
            String result = Utils.read(MainActivity.instance, i + 1);
            if (result != "") {
                // sum advances only for kept entries, so str and fil stay packed while i walks
                // over every stored number.
                fil[sum] = i + 1;
                str[sum++] = result;
            }
        }
    }

    /**
     * Renders one frame: white background, three images, ruled lines, then the words. Any
     * exception is printed, and the finally block still posts the canvas so the surface is not
     * left locked.
     */
    public void myDraw() {
        try {
            canvas = sfh.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
                // Each image is given a width and gets its height from geth, which keeps its
                // aspect ratio; DrawImage subtracts scry, so the images scroll with the page.
                DrawImage(titlebmp, 30 * W, 3 * H, 40 * W,
                        geth(titlebmp, 40 * W), 0);
                DrawImage(imagebmp[0], 3 * W, 1 * H, 22 * W,
                        geth(imagebmp[0], 22 * W), 0);
                DrawImage(imagebmp[1], 77 * W, 1 * H, 18 * W,
                        geth(imagebmp[1], 18 * W), 0);
                // Lines run at start + height*i between the two margins; Drawline skips those far
                // off screen.
                for (int i = 0; i < linesum; i++) {
                    Drawline(left, start + height * i, 100 * W - left, start
                            + height * i, H * 0.1, Color.BLACK);
                }
                showword();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                sfh.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void showword() {
        for (int i = 0; i < sum; i++) {
            word[i].show();
        }
    }

    /**
     * With r equal to zero, the whole bitmap is stretched into the box at (aa, bb - scry) of size
     * cc by dd. Otherwise the canvas is rotated by r degrees about the box centre, and
     * save/restore limits that rotation to this bitmap.
     */
    public void DrawImage(Bitmap bmp, double aa, double bb, double cc,
            double dd, double rr) {
        float a = (float) aa, b = (float) (bb - scry), c = (float) cc, d = (float) dd, r = (float) rr;
        if (r == 0) {
            Rect r1 = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            RectF r2 = new RectF(a, b, a + c, b + d);
            canvas.drawBitmap(bmp, r1, r2, paint);
        } else {
            canvas.save();
            canvas.rotate(r, c / 2 + a, d / 2 + b);
            Matrix maS = new Matrix();
            float n1 = c / bmp.getWidth();
            float n2 = d / bmp.getHeight();
            // The translate places the unscaled bitmap centred on the box centre, and the scale
            // about that centre then shrinks or grows it to exactly c by d.
            maS.postTranslate(c / 2 + a - c / 2 / n1, d / 2 + b - d / 2 / n2);
            maS.postScale(n1, n2, c / 2 + a, d / 2 + b);
            canvas.drawBitmap(bmp, maS, paint);
            canvas.restore();
        }
    }

    /**
     * Draws frame n of a strip cut into m equal-width frames. For example, a 300-px-wide bitmap
     * with m=3 and n=1 takes source x 100 to 200. No scroll offset is applied.
     */
    public void DrawImage(int n, int m, Bitmap bmp, float a, float b, float c,
            float d) {// 用于完成图片的分割绘制
        RectF r1 = new RectF(a, b, a + c, b + d);
        Rect r2 = new Rect(bmp.getWidth() / m * n, 0, bmp.getWidth() / m
                * (n + 1), bmp.getHeight());
        canvas.drawBitmap(bmp, r2, r1, paint);
    }

    /**
     * Width that keeps the bitmap's aspect ratio at height h.
     */
    public float getw(Bitmap bmp, double h) {
        return (float) (h / bmp.getHeight() * bmp.getWidth());
    }

    /**
     * Height that keeps the aspect ratio at width w; for example, a 200x50 bitmap at width 400
     * gives 100.
     */
    public float geth(Bitmap bmp, double w) {
        return (float) (w / bmp.getWidth() * bmp.getHeight());
    }

    public void Drawword(String str, double xx, double yy, double hh, int col) {
        // The baseline is raised by 0.4 of the text size and shifted by the scroll offset; text
        // more than one line height above or below the surface is skipped.
        float x = (float) xx, y = (float) (yy - 0.4 * hh - scry), h = (float) hh;
        if (y <= -height || y >= H * 100 + height)
            return;
        paint.setColor(col);
        paint.setTextSize(h);
        canvas.drawText(str, x, y, paint);
    }

    public void Drawline(double xx1, double yy1, double xx2, double yy2,
            double ss, int col) {
        // Only y1 is tested for culling, which covers the horizontal lines drawn here, where y1
        // equals y2.
        float x1 = (float) xx1, y1 = (float) (yy1 - scry), x2 = (float) xx2, y2 = (float) (yy2 - scry), size = (float) ss;
        if (y1 <= -height || y1 >= H * 100 + height)
            return;
        paint.setStrokeWidth(size);
        paint.setColor(col);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * ACTION_DOWN records the anchor point and highlights the words under the finger. ACTION_MOVE
     * scrolls. ACTION_UP clears the highlights, settles the scroll, and treats the gesture as a
     * tap when it barely moved. Always returns true so the view receives the whole gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        X = event.getX();
        Y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            xx = X;
            yy = Y;
            press = 1;
            for (i = 0; i < sum; i++) {
                if (word[i].hitTest() == 1) {
                    word[i].isPressed = true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (press == 1) {
                // Dragging up makes yy - Y positive and scrolls down. The offset is clamped
                // between 0 and the value that puts the last ruled line at 70% of the screen
                // height. For example, with H=19.2, start=384, height=153.6 and 12 lines, the
                // maximum is 384 + 1689.6 - 1344 = 729.6.
                if (prescry + yy - Y <= 0)
                    scry = 0;
                else if (prescry + yy - Y + H * 70 >= start + height
                        * (linesum - 1))
                    scry = start + height * (linesum - 1) - H * 70;
                else
                    scry = prescry + yy - Y;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            for (i = 0; i < sum; i++) {
                word[i].isPressed = false;
            }
            if (press == 1) {
                press = 0;
                // The same clamp is applied again on release, and prescry saves the result so the
                // next drag continues from here.
                if (scry < 0)
                    scry = 0;
                else if (scry >= start + height * (linesum - 1) - H * 70)
                    scry = start + height * (linesum - 1) - H * 70;
                prescry = scry;
                // A tap means the finger moved at most half a layout unit plus one pixel on each
                // axis; with W=10.8 that is 6.4 px horizontally.
                if (equal(X, xx, W) == 1 && equal(Y, yy, H) == 1) {
                    for (i = 0; i < sum; i++) {
                        // hitTest uses the release point, so the word must still be under the
                        // finger when it lifts.
                        if (word[i].hitTest() == 1) {
                            final int n = i;
                            // This local shadows the word array field inside the loop, and the
                            // dialog listeners capture it.
                            final String word = str[i];
                            // The definition comes from MainActivity's query with each tilde
                            // replaced by a fixed label; the converted text is later passed to the
                            // detail screen.
                            String detail = MainActivity
                                    .getInstance()
                                    .query(str[i].trim())
                                    .replace(
                                            "~",
                                            "\u4f8b\u53e5\uff1a");
                            String show_detail = detail;

                            // A locally cached phonetic form is put above the definition.
                            // Otherwise it is fetched on a background thread and saved, which only
                            // helps later dialogs, because this one has already been built.
                            String phonogram = Utils.readPhonogram(
                                    NoteActivity.getInstance(), word);
                            if (!TextUtils.isEmpty(phonogram))
                                show_detail = phonogram + "\n" + show_detail;
                            else {// 查询音标
                                new Thread() {
                                    public void run() {
                                        String phonogram = Utils
                                                .loadPhonogramFromCloud(word);
                                        Log.d("phonogram", "phonogram:"
                                                + phonogram);
                                        if (!TextUtils.isEmpty(phonogram)) {
                                            Utils.savePhonogram(
                                                    NoteActivity.getInstance(),
                                                    word, phonogram);
                                        }
                                    };
                                }.start();
                            }

                            CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                    NoteActivity.getInstance());
                            customBuilder
                                    .setTitle(word)
                                    .setMessage(show_detail)
                                    .setPositiveButton(
                                            "确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    dialog.cancel();
                                                }
                                            })
                                    .setNegativeButton(
                                            "详情",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // Opens the entry in online mode, which loads the
                                                    // web page rather than the local layout.
                                                    Intent intent = new Intent(
                                                            NoteActivity
                                                                    .getInstance(),
                                                            ResultActivity.class);
                                                    intent.putExtra("isLocal",
                                                            false);
                                                    intent.putExtra("word",
                                                            word);
                                                    intent.putExtra("detail",
                                                            detail);
                                                    NoteActivity
                                                            .getInstance()
                                                            .startActivity(
                                                                    intent);
                                                    dialog.cancel();
                                                }
                                            })
                                    .setExtraButton(
                                            "删除",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // n is the index captured when the dialog was built.
                                                    delete(n);
                                                    dialog.cancel();
                                                }
                                            }).create().show();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Deletes the entry file named by fil[n] in the directory from Utils.createDir, then shifts
     * str, fil and word down by one over the first sum slots. The render thread draws only the
     * first sum words, so the last one drops out of view.
     */
    public void delete(int n) {
        String path = Utils.createDir();
        File file = new File(
                path + "/" + fil[n]
                        + ".dict");
        if (file.exists())
            file.delete();
        sum = sum - 1;
        for (i = n; i < sum; i++) {
            str[i] = str[i + 1];
            fil[i] = fil[i + 1];
            // Each shifted word is rebuilt against its new left neighbour, which the previous
            // iteration has already rebuilt, so the words after n reflow into the gap; at n = 0
            // the -1 index anchors the first word top-left.
            word[i] = new Word(word[i + 1].value, i - 1, H * 4);
        }
    }

    /**
     * Returns 1 when a and b differ by at most half a unit plus one pixel, else 0.
     */
    public int equal(double a, double b, double unit) {
        return Math.abs(a - b) <= unit / 2 + 1 ? 1 : 0;
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The back key is consumed here; every other key goes to SurfaceView.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    public boolean onKeyPress(int keyCode, KeyEvent msg) {
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // Every key release is consumed.
        return true;
    }

    private void logic() {
    }

    /**
     * Render loop: draws a frame, then sleeps for the rest of the 30 ms period. For example, a 12
     * ms frame is followed by an 18 ms sleep, while a frame of 30 ms or more gets no sleep.
     */
    public void run() {// 线程
        while (flag) {
            // This local start is the frame timestamp and shadows the layout field start.
            long start = System.currentTimeMillis();
            myDraw();
            logic();
            long end = System.currentTimeMillis();
            try {
                if (end - start < delay) {
                    Thread.sleep(delay - (end - start));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A laid-out notebook word. It reads the outer view's layout fields and word array. y is the
     * ruled line the text sits on, and its touch box extends one line height above it.
     */
    class Word {
        public double x, y, width, wheight;
        public boolean isPressed;
        public String value;

        public Word(String str, int n, double h) {
            value = str;
            wheight = h;
            // Width is estimated as half the text size per character; for example, "apple" at size
            // 76.8 gives 192.
            width = str.length() * h * 0.5;
            if (n == -1) {
                x = left;
                y = start;
            } else if (word[n].x + word[n].width + width <= W * 100 - left) {
                x = word[n].x + word[n].width + div;
                y = word[n].y;
            } else {
                x = left;
                y = word[n].y + height;
            }
        }

        public int hitTest() {
            // The touch y is converted to page coordinates by adding scry; the box also reaches
            // half a word gap beyond each side.
            if (X >= x - div / 2 && X <= x + width + div / 2
                    && Y + scry >= y - height && Y + scry <= y)
                return 1;
            else
                return 0;
        }

        public void show() {
            // Pressed words are red, others blue.
            if (isPressed == true)
                Drawword(value, x, y, wheight, Color.RED);
            else
                Drawword(value, x, y, wheight, Color.BLUE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Clearing flag ends the render loop after its current frame.
        flag = false;
    }
}
