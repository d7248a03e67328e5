/*
 * A quiz answer tile. It inflates the tile layout and sizes it from the parent frame: width 44% of
 * the parent's width, height 85% of that width. It places the tile in one of four corners by
 * position, adds it to the parent and starts a spring on X. Cached geometry serves hit testing
 * through containsPoint in screen coordinates and getCenter in parent coordinates. The answer
 * callbacks color the background and play a sound.
 */
package com.lanretia.quiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

class Tile extends LinearLayout {

    /**
     * widthRatio applies to the parent's width; heightRatio applies to the tile's own width, not
     * the parent's height.
     */
    protected double           widthRatio            = 0.44;
    protected double           heightRatio           = 0.85;
    /**
     * Corner index: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; any other value falls
     * back to top-left placement.
     */
    protected int              position             = 0;
    protected FrameLayout      parentLayout;
    protected Context          context;
    protected Point            center;
    protected LinearLayout     backgroundLayout;
    protected RelativeLayout   container;
    /**
     * x and y are relative to the parent, while left, top, right and bottom are screen coordinates
     * filled in by updateBounds.
     */
    protected int              x = 0, y = 0, width = 0, height = 0, left = 0, top = 0, right = 0, bottom = 0;


    /**
     * The parent must already be laid out, since setup reads its size; a parent of width 0 gives a
     * tile of size 0.
     */
    public Tile(Context context, FrameLayout parentLayout, int position, String text){
        super(context);


        try {

            this.context      = context;
            this.position     = position;
            this.parentLayout = parentLayout;

            this.setup(text);

        } catch (Exception ex) {

        }

    }

    protected void updateBounds() {

        try {


            int[] location = new int[2];
            // Screen position of the inflated container; right and bottom add the cached width and
            // height.
            container.getLocationOnScreen(location);

            left   = location[0];
            top    = location[1];
            right  = location[0] + width;
            bottom = location[1] + height;


            int cx = left + (width / 2);
            int cy = top + (height / 2);

            Point abs = new Point(cx, cy);


        } catch (Exception ex) {

        }



    }

    protected void updateCenter() {

        try {

            // Parent-relative center built from x and y, unlike the screen bounds.
            int cx = x + (width / 2);
            int cy = y + (height / 2);

            center = new Point(cx, cy);

        } catch (Exception ex) {

        }

    }

    protected boolean containsPoint(int x, int y) {

        try {

            // top of 0 is treated as not measured yet, so bounds are computed lazily on the first
            // hit test.
            if (this.top == 0)
                this.updateBounds();

            // Edges count as inside the tile.
            if (x >= this.left && x <= this.right && y >= this.top && y <= this.bottom)
                return true;

        } catch (Exception ex) {

        }

        return false;

    }

    protected Point getCenter() {

        if (center == null)
            this.updateCenter();

        // Falls back to (0, 0) if the center could not be computed.
        return (center == null) ? new Point(0, 0) : center;

    }

    /**
     * Example: parentWidth 1000 and tileWidth 440 put positions 1 and 3 at 1000 - 440 - 10 = 550,
     * and positions 0 and 2 at 10.
     */
    protected int computeX(int parentWidth, int tileWidth) {

        int x;
        int padding = 10;

        switch (position) {
            case 0:

                x = padding;

                break;

            case 1:

                x = parentWidth - tileWidth - padding;

                break;

            case 2:

                x = padding;

                break;

            case 3:

                x = parentWidth - tileWidth - padding;

                break;

            default:

                x = padding;
        }


        return x;
    }

    /**
     * Example: parentHeight 1600 and tileHeight 374 put positions 2 and 3 at 1600 - 374 - 10 =
     * 1216, and positions 0 and 1 at 10.
     */
    protected int computeY(int parentHeight, int tileHeight) {

        int y;
        int padding = 10;

        switch (position) {

            case 0:

                y = padding;

                break;

            case 1:

                y = padding;

                break;

            case 2:

                y = parentHeight - tileHeight - padding;

                break;

            case 3:

                y = parentHeight - tileHeight - padding;

                break;

            default:

                y = padding;


        }

        return y;

    }

    protected void onCorrectAnswer(boolean mine) {

        try {


            backgroundLayout.setBackgroundColor(Color.GREEN);

            Sounds.playCorrect();


        } catch (Exception ex) {


        }
    }

    protected void onWrongAnswer(boolean mine) {

        try {

            backgroundLayout.setBackgroundColor(Color.RED);

            Sounds.playWrong();
        } catch (Exception ex) {

        }

    }

    protected void setup(String text) {


        try { // Create the view from the XML layout

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            container = (RelativeLayout) inflater.inflate(R.layout.tile, parentLayout, false);


            // Set layout parameters (e.g., LinearLayout params)
            int parentWidth         = parentLayout.getWidth();
            int parentHeight        = parentLayout.getHeight();

            // Example: a parent 1000 wide gives width 440 and height (int)(440 * 0.85) = 374.
            this.width  = (int) (parentWidth * widthRatio);
            this.height = (int) (this.width * heightRatio);
            this.x      = this.computeX(parentWidth, this.width);
            this.y      = this.computeY(parentHeight, this.height);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.width, this.height);

            container.setLayoutParams(params);
            container.setX(this.x);
            container.setY(this.y);


            backgroundLayout = container.findViewById(R.id.root);

            TextView txt = container.findViewById(R.id.txtTile);

            txt.setText(text);

            // The index is the tile's position, so it must not exceed the parent's current child
            // count; otherwise addView throws and, with the exception swallowed, the tile does not
            // appear.
            this.parentLayout.addView(this.container, this.position);

            // animate

            this.animateIn();

        } catch (Exception ex) {

        }


    }

    protected void removeFromParent() {


        try {

            // Removes only the inflated container, the view that setup added to the parent.
            this.parentLayout.removeView(this.container);

        } catch (Exception ex) {

        }

    }

    protected void animateIn() {


        try {


            SpringAnimation springX = new SpringAnimation(this.container, DynamicAnimation.X);
            SpringAnimation springY = new SpringAnimation(this.container, DynamicAnimation.Y);
            SpringForce spring = new SpringForce();

            // A damping ratio of 0.2 is underdamped, so the tile overshoots and oscillates before
            // settling.
            spring.setDampingRatio(0.2f);
            spring.setStiffness(200);
            // The target equals the x already set, so the 500 px/s start velocity kicks the tile
            // off its spot and the spring wobbles it back.
            spring.setFinalPosition(this.x);

            springX.setSpring(spring);
            springX.setStartVelocity(500);
            springX.start();

        } catch (Exception ex) {

        }


    }

}
