/*
 * An image button built as a FrameLayout that stacks a normal image, a hidden pressed image, an
 * optional hidden overlay image and an optional text label, each filling the frame. onTouch turns
 * touch events into press, cancel and click callbacks on a CustomTouchListener. It treats the
 * pressed image's visibility as the pressed state and uses the static activeId so that one button
 * at a time owns a touch across all instances. setToggled swaps the normal image for the overlay,
 * and setText and setImageResource change the label and normal image after construction.
 */
package com.renvetro.audio.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.audio.bluetooth.common.DebugLog;
import com.renvetro.audio.jacbr2.R;

public class CustomButton extends FrameLayout implements View.OnTouchListener {

    private ImageView normalImage = null;

    /** Id of the button currently being touched, 0 when none. */
    private static int activeId = 0;

    private ImageView selectedImage = null;

    private ImageView overlayImage = null;

    /**
     * Loaded once per button and restarted on the pressed image at each release.
     */
    private Animation fadeAnimation = null;

    private CustomTouchListener touchListener = null;

    /**
     * Only changes when an overlay image exists, so it stays false otherwise.
     */
    private boolean toggled = false;

    private TextView label = null;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);

        // Resets the shared lock, so constructing any button releases a touch another button may
        // hold.
        activeId = 0;

        normalImage = new ImageView(context);
        selectedImage = new ImageView(context);
        overlayImage = null;

        /* Set the normal icon */
        normalImage.setImageResource(a.getResourceId(R.styleable.CustomButton_norm_image, 0));

        /* Set the overlay icon */
        int checkedImageId = a.getResourceId(R.styleable.CustomButton_checked_image, 0);
        // getResourceId returns the default 0 when checked_image is absent, leaving overlayImage
        // null, and setToggled then does nothing.
        if (checkedImageId != 0) {
            overlayImage = new ImageView(context);
            overlayImage.setImageResource(checkedImageId);
            overlayImage.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        /* Select icon settings */
        selectedImage.setImageResource(a.getResourceId(
                R.styleable.CustomButton_press_image, 0));

        /* Fade-out animation */
        this.fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);

        normalImage.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        selectedImage.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        normalImage.setScaleType(ImageView.ScaleType.FIT_XY);
        selectedImage.setScaleType(ImageView.ScaleType.FIT_XY);

        /* Hide the selected icon */
        if (selectedImage != null) {
            selectedImage.setVisibility(View.INVISIBLE);
        }

        // Children are added in drawing order: normal, then pressed, then overlay, with any label
        // added last so it draws on top.
        this.addView(normalImage);
        this.addView(selectedImage);

        if (this.overlayImage != null) {
            this.overlayImage.setVisibility(View.INVISIBLE);
            overlayImage.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            this.addView(this.overlayImage);
        }

        /* Label over the icons */
        int textId = a.getResourceId(R.styleable.CustomButton_text, 0);
        if (textId != 0) {
            setText(textId);
        }

        // The TypedArray must be recycled after its last read; setText above needs only the id,
        // not the array.
        a.recycle();
    }

    /**
     * Event coordinates are relative to this view, while getLeft, getTop, getRight and getBottom
     * are relative to the parent, so a positive left and top are added before comparing. Example:
     * with bounds left 100, top 50, right 300, bottom 150, a move at x 250, y 20 becomes 350, 70;
     * since 350 > 300, the touch is outside.
     */
    private boolean isOutside(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        int right = getRight();
        int left = getLeft();
        int top = getTop();
        int bottom = getBottom();

        boolean checkLeft = false;
        boolean checkTop = false;
        if (left > 0) {
            checkLeft = true;
        }
        if (top > 0) {
            checkTop = true;
        }
        if (checkLeft) {
            x = x + left;
        }
        if (checkTop) {
            y = y + top;
        }

        if (x > right || x < left || y > bottom || y < top) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Shows the overlay icon instead of the normal icon, or the other way round.
     * Does nothing when no overlay icon is set.
     *
     * @param toggled true to show the overlay icon
     */
    public final void setToggled(boolean toggled) {
        if (this.overlayImage != null) {
            this.toggled = toggled;
            if (toggled) {
                overlayImage.setVisibility(View.VISIBLE);
                normalImage.setVisibility(View.INVISIBLE);
            } else {
                overlayImage.setVisibility(View.INVISIBLE);
                normalImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @return whether the overlay icon is shown
     */
    public final boolean isToggled() {
        return toggled;
    }

    /**
     * Returns only the normal image, not the pressed or overlay ones.
     */
    public ImageView getImageView() {
        return normalImage;
    }

    /**
     * Creates the label on the first call and reuses it afterwards, so repeated calls only change
     * the text.
     */
    public void setText(int resId) {
        if (label == null) {
            label = new TextView(getContext());
            label.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            label.setGravity(Gravity.CENTER);
            this.addView(label);
        }
        label.setText(resId);
    }

    public boolean onTouch(View view, MotionEvent event) {
        // While another button holds the shared lock, this one declines the event by returning
        // false.
        if (activeId != 0 && activeId != this.getId()) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.isOutside(event);
            // A hidden pressed image means no press is active, so a late cancel is consumed
            // without callbacks.
            if (selectedImage.getVisibility() == View.INVISIBLE) {
                return true;
            }
            selectedImage.setVisibility(View.INVISIBLE);
            // Fade out
            selectedImage.startAnimation(this.fadeAnimation);
            if (touchListener != null) {
                touchListener.onCancel(view, event);
            }
            // Clearing the lock lets other buttons take the next touch.
            activeId = 0;
            return true;
        }
        // On MOVE, release the button once the touch leaves its bounds
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (selectedImage.getVisibility() == View.INVISIBLE) {
                return true;
            } else {
                // A move is checked against the bounds only while pressed. Leaving them ends the
                // press with onCancel, so the following UP finds the pressed image hidden and
                // fires no onClick.
                boolean out = this.isOutside(event);
                if (out) {
                    selectedImage.setVisibility(View.INVISIBLE);
                    // Fade out
                    selectedImage.startAnimation(this.fadeAnimation);
                    if (touchListener != null) {
                        touchListener.onCancel(view, event);
                    }
                    activeId = 0;
                    return true;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // DOWN claims the shared lock with this button's id before showing the pressed image.
            activeId = this.getId();
            selectedImage.setVisibility(View.VISIBLE);
            if (touchListener != null) {
                touchListener.onPress(view, event);
            }
            return true;
        }else if ((event.getAction() == MotionEvent.ACTION_UP)
                || (event.getAction() == MotionEvent.ACTION_CANCEL)
                || (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
            // onClick fires only for a release that ends a press that is still active.
            if (selectedImage.getVisibility() == View.INVISIBLE) {
                return true;
            }
            selectedImage.setVisibility(View.INVISIBLE);
            // Fade out
            selectedImage.startAnimation(this.fadeAnimation);
            activeId = 0;
            if (touchListener != null) {
                touchListener.onClick(view);
            }
            return true;
        }
        // Other actions are not consumed.
        return false;
    }

    public void setImageResource(int resId) {
        if (normalImage != null) {

            android.graphics.BitmapFactory.Options opt = new BitmapFactory.Options();
            // On one specific device brand and model, finalization and garbage collection run
            // before decoding.
            if ("htc_wwe".equals(Build.BRAND) &&
                    "HTC Desire".equals(Build.MODEL)) {
                System.runFinalization();
                System.gc();
            }
            // inScaled false decodes at the resource's own pixel size without density scaling;
            // inPurgeable lets the system reclaim the bitmap's pixels.
            opt.inPurgeable = true;
            opt.inScaled = false;
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        resId, opt);
                normalImage.setImageDrawable(null);
                normalImage.setBackgroundDrawable(null);
                normalImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                // A decode that throws is logged and a collection is requested; the method still
                // goes on to the final setImageResource.
                DebugLog.error("CustomButton", "setImageBitmap", e);
                System.runFinalization();
                System.gc();
            }
            normalImage.setImageResource(resId);
        }
    }

    /**
     * A null listener is allowed, since onTouch checks for null before each callback.
     */
    public void setOnCustomTouchListener(CustomTouchListener l) {
        touchListener = l;
    }
}
