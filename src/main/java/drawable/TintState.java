/*
 * Holds the shareable state of a tinted drawable: the nested drawable's constant state plus a tint
 * list and blend mode. newDrawable turns it into a fresh wrapped drawable with that tint applied.
 * Copies made through the constructor share the same nested state and tint list objects.
 */
package drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class TintState extends Drawable.ConstantState {

    public int changingConfigs;
    public Drawable.ConstantState drawableState;
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    /**
     * A null argument keeps the defaults: no nested state, no tint list and SRC_IN mode.
     */
    public TintState(TintState tintState) {
        if (tintState != null) {
            this.changingConfigs = tintState.changingConfigs;
            this.drawableState = tintState.drawableState;
            this.tintList = tintState.tintList;
            this.tintMode = tintState.tintMode;
        }
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final int getChangingConfigurations() {
        // The result is the union of this state's own bits and the nested state's bits.
        return changingConfigs | (drawableState != null ? drawableState.getChangingConfigurations() : 0);
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable() {
        // Null resources are passed on to the nested state's newDrawable.
        return newDrawable((Resources) null);
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources) {
        // The wrapped state's drawable, wrapped for tinting with this state's tint list and mode.
        Drawable drawable = DrawableCompat.wrap(this.drawableState.newDrawable(resources));
        // Requires drawableState to be non-null.
        DrawableCompat.setTintList(drawable, this.tintList);
        DrawableCompat.setTintMode(drawable, this.tintMode);
        return drawable;
    }
}
