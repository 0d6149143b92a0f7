package androidx.cardview;

@SuppressWarnings("ALL")
public final class R {
  private R() {
  }

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f04009c;

    public static final int cardCornerRadius = 0x7f04009d;

    public static final int cardElevation = 0x7f04009e;

    public static final int cardMaxElevation = 0x7f0400a0;

    public static final int cardPreventCornerOverlap = 0x7f0400a1;

    public static final int cardUseCompatPadding = 0x7f0400a2;

    public static final int cardViewStyle = 0x7f0400a3;

    public static final int contentPadding = 0x7f040132;

    public static final int contentPaddingBottom = 0x7f040133;

    public static final int contentPaddingLeft = 0x7f040135;

    public static final int contentPaddingRight = 0x7f040136;

    public static final int contentPaddingTop = 0x7f040138;

    private attr() {
    }
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f060038;

    public static final int cardview_light_background = 0x7f060039;

    public static final int cardview_shadow_end_color = 0x7f06003a;

    public static final int cardview_shadow_start_color = 0x7f06003b;

    private color() {
    }
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f070062;

    public static final int cardview_default_elevation = 0x7f070063;

    public static final int cardview_default_radius = 0x7f070064;

    private dimen() {
    }
  }

  public static final class style {
    public static final int Base_CardView = 0x7f130018;

    public static final int CardView = 0x7f13012b;

    public static final int CardView_Dark = 0x7f13012c;

    public static final int CardView_Light = 0x7f13012d;

    private style() {
    }
  }

  public static final class styleable {
    public static final int[] CardView = { 0x0101013f, 0x01010140, 0x7f04009c,
        0x7f04009d, 0x7f04009e, 0x7f0400a0, 0x7f0400a1, 0x7f0400a2, 0x7f040132,
        0x7f040133, 0x7f040135, 0x7f040136, 0x7f040138 };

    /**
    <p>This symbol is the offset where the {@link android.R.attr#minWidth}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    @attr name android:minWidth
    */
    public static final int CardView_android_minWidth = 0;

    /**
    <p>This symbol is the offset where the {@link android.R.attr#minHeight}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    @attr name android:minHeight
    */
    public static final int CardView_android_minHeight = 1;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#cardBackgroundColor}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
    "<code>#<i>aarrggbb</i></code>".
     
    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_cardBackgroundColor = 2;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#cardCornerRadius}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_cardCornerRadius = 3;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#cardElevation}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_cardElevation = 4;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#cardMaxElevation}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_cardMaxElevation = 5;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#cardPreventCornerOverlap}
    attribute's value can be found in the {@link #CardView} array.


    <p>This may be a boolean value, such as "<code>true</code>" or
    "<code>false</code>".
     
    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_cardPreventCornerOverlap = 6;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#cardUseCompatPadding}
    attribute's value can be found in the {@link #CardView} array.


    <p>This may be a boolean value, such as "<code>true</code>" or
    "<code>false</code>".
     
    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_cardUseCompatPadding = 7;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#contentPadding}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_contentPadding = 8;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#contentPaddingBottom}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_contentPaddingBottom = 9;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#contentPaddingLeft}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_contentPaddingLeft = 10;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#contentPaddingRight}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_contentPaddingRight = 11;

    /**
    <p>This symbol is the offset where the {@link zalnono.android.appointmentmanager.R.attr#contentPaddingTop}
    attribute's value can be found in the {@link #CardView} array.


    <p>Must be a dimension value, which is a floating point number appended with a
    units abbreviation, such as "14.5sp".
     Available units are: px (pixels), dp (density-independent pixels),
    sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

    <p>This may also be a reference to a resource (in the form
    "@[package:]type:name") or
    theme attribute (in the form
    "?[package:][type:]name")
    containing a value of this type.
    */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {
    }
  }
}
