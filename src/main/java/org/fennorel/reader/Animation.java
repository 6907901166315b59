/*
 * Maps each page-turn animation to a stable numeric index and a display name, and builds the
 * matching ViewPager.PageTransformer for it. Callers holding an index call
 * Companion.getTransformer(index), which searches the constants for that index and hands the match
 * to createTransformer. Callers that already hold a constant can call createTransformer directly.
 * Every call returns a new transformer instance, and the factory keeps no state, so the single
 * shared Companion instance can be used from anywhere.
 */
package org.fennorel.reader;

import androidx.viewpager.widget.ViewPager;

import org.fennorel.reader.Transformations.AntiClockSpinTransformation;
import org.fennorel.reader.Transformations.Clock_SpinTransformation;
import org.fennorel.reader.Transformations.CovTransformation;
import org.fennorel.reader.Transformations.CubeInRotationTransformation;
import org.fennorel.reader.Transformations.CubeOutRotationTransformation;
import org.fennorel.reader.Transformations.DepthTransformation;
import org.fennorel.reader.Transformations.FadeOutTransformation;
import org.fennorel.reader.Transformations.FidgetSpinTransformation;
import org.fennorel.reader.Transformations.GateTransformation;
import org.fennorel.reader.Transformations.HorizontalFlipTransformation;
import org.fennorel.reader.Transformations.PopTransformation;
import org.fennorel.reader.Transformations.SimpleTransformation;
import org.fennorel.reader.Transformations.SpinnerTransformation;
import org.fennorel.reader.Transformations.TossTransformation;
import org.fennorel.reader.Transformations.VerticalFlipTransformation;
import org.fennorel.reader.Transformations.VerticalShutTransformation;
import org.fennorel.reader.Transformations.ZoomOutTransformation;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Indices are neither contiguous nor in declaration order: FAN_TRANSFORMATION is 22 but is
 * declared fifth. Declaration order only sets the order of values(), and an index must not be
 * confused with ordinal(). Reordering constants keeps each index valid, but changing an index
 * changes which constant getTransformer returns for that number.
 */
public enum Animation {
    SIMPLE_TRANSFORMATION(0,"無動畫"),
    COV_TRANSFORMATION(1,"覆蓋翻頁"),
    DEPTH_TRANSFORMATION(4,"天外飛仙"),
    ZOOM_OUT_TRANSFORMATION(5,"淩波微步"),

    FAN_TRANSFORMATION(22,"乾坤大挪移"),

    VERTICAL_FLIP_TRANSFORMATION(9,"移形換位"),
    HORIZONTAL_FLIP_TRANSFORMATION(10,"五輪大轉"),

    CLOCK_SPIN_TRANSFORMATION(6,"天旋地轉"),
    ANTICLOCK_SPIN_TRANSFORMATION(7,"地轉天旋"),
    FIDGET_SPINNER_TRANSFORMATION(8,"天地旋轉"),

    POP_TRANSFORMATION(11,"吸星大法"),
    FADE_OUT_TRANSFORMATION(12,"黯然銷魂掌"),
    CUBE_OUT_TRANSFORMATION(13,"彈指神通"),
    CUBE_IN_TRANSFORMATION(14,"奇門五轉"),
    GATE_TRANSFORMATION(20,"淑女劍法"),
    TOSS_TRANSFORMATION(21,"獨孤九劍"),
    SPINNER_TRANSFORMATION(23,"旋風掃葉腿"),
    VERTICAL_SHUT_TRANSFORMATION(24,"蛤蟆神功");

    /**
     * Number matched by getTransformer to select this constant; every constant in the list has a
     * distinct value.
     */
    private final int index;
    /**
     * Display name returned by getVname; the factory never uses it in a lookup.
     */
    private final String vname;
    Animation(int index,String vname){
        this.index = index;
        this.vname = vname;
    }

    public int getIndex() {
        return index;
    }

    public String getVname() {
        return vname;
    }

    /**
     * Single shared factory; the null marker argument only routes through the no-argument
     * constructor.
     */
    public static final TransformerFactory Companion = new TransformerFactory(null);

    public static final class TransformerFactory{
        // Unknown indices fall back to the plain transformation
        public  ViewPager.PageTransformer getTransformer(int index){
            // Linear scan over values(), where the first constant whose index equals the argument
            // wins. For example, 22 matches FAN_TRANSFORMATION and yields a new FanTransformation,
            // while 2 or 3 match nothing and fall through to the fallback below.
            for(Animation animation: Animation.values()){
                if(index == animation.getIndex()){
                    return Animation.Companion.createTransformer(animation);
                }
            }
            return Animation.Companion.createTransformer(SIMPLE_TRANSFORMATION);
        }

        /**
         * Picks the concrete transformer class by constant; a null argument throws
         * NullPointerException from the enum switch before any transformer is made.
         */
        public ViewPager.PageTransformer createTransformer(Animation transformation) {
            ViewPager.PageTransformer transformer;
            switch(transformation) {
                case SIMPLE_TRANSFORMATION:
                    transformer = new SimpleTransformation();
                    break;
                case COV_TRANSFORMATION:
                    transformer = new CovTransformation();
                    break;
                case DEPTH_TRANSFORMATION:
                    transformer = new DepthTransformation();
                    break;
                case ZOOM_OUT_TRANSFORMATION:
                    transformer = new ZoomOutTransformation();
                    break;
                case CLOCK_SPIN_TRANSFORMATION:
                    transformer = new Clock_SpinTransformation();
                    break;
                case ANTICLOCK_SPIN_TRANSFORMATION:
                    transformer = new AntiClockSpinTransformation();
                    break;
                case FIDGET_SPINNER_TRANSFORMATION:
                    transformer = new FidgetSpinTransformation();
                    break;
                case VERTICAL_FLIP_TRANSFORMATION:
                    transformer = new VerticalFlipTransformation();
                    break;
                case HORIZONTAL_FLIP_TRANSFORMATION:
                    transformer = new HorizontalFlipTransformation();
                    break;
                case POP_TRANSFORMATION:
                    transformer = new PopTransformation();
                    break;
                case FADE_OUT_TRANSFORMATION:
                    transformer = new FadeOutTransformation();
                    break;
                case CUBE_OUT_TRANSFORMATION:
                    transformer = new CubeOutRotationTransformation();
                    break;
                case CUBE_IN_TRANSFORMATION:
                    transformer = new CubeInRotationTransformation();
                    break;
                case GATE_TRANSFORMATION:
                    transformer = new GateTransformation();
                    break;
                case TOSS_TRANSFORMATION:
                    transformer = new TossTransformation();
                    break;
                case FAN_TRANSFORMATION:
                    transformer = new FanTransformation();
                    break;
                case SPINNER_TRANSFORMATION:
                    transformer = new SpinnerTransformation();
                    break;
                case VERTICAL_SHUT_TRANSFORMATION:
                    transformer = new VerticalShutTransformation();
                    break;
                // No constant reaches this branch while each constant has its own case; a constant
                // added without a case would get a FanTransformation here.
                default:
                    transformer = new FanTransformation();
            }

            return transformer;
        }

        public TransformerFactory() {
        }

        /**
         * Delegates to the no-argument constructor; the marker value is ignored.
         */
        public TransformerFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
