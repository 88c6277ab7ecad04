/*
 * A FloatAttribute that starts at 0 and whose value can be changed after construction.
 */
package com.pf.render;

import com.pf.render.FloatAttribute;

public final class AdjustableFloatAttribute extends FloatAttribute {

    public AdjustableFloatAttribute (final long type) {
        super(type,0f);
    }

    public final void setValue (final float value) {
       this.value = value;
    }

 
}
