package com.hannesdorfmann.swipeback;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int swipeback_slide_left_in;

    public static final int swipeback_slide_left_out = 2130772028;

    public static final int swipeback_slide_right_in = 2130772029;

    public static final int swipeback_slide_right_out;

    public static final int swipeback_stack_right_in = 2130772031;

    public static final int swipeback_stack_right_out;

    public static final int swipeback_stack_to_back = 2130772033;

    public static final int swipeback_stack_to_front;

    static {
      swipeback_slide_left_in = 2130772027;
      swipeback_slide_right_out = 2130772030;
      swipeback_stack_right_out = 2130772032;
      swipeback_stack_to_front = 2130772034;
    }

    private anim() {
    }
  }

  public static final class attr {
    public static final int sbBezelSize = 2130969099;

    public static final int sbContentBackground = 2130969100;

    public static final int sbDivider = 2130969101;

    public static final int sbDividerAsShadowColor = 2130969102;

    public static final int sbDividerEnabled = 2130969103;

    public static final int sbDividerSize = 2130969104;

    public static final int sbDrawOverlay = 2130969105;

    public static final int sbMaxAnimationDuration = 2130969106;

    public static final int sbSwipeBackBackground = 2130969107;

    public static final int sbSwipeBackPosition = 2130969108;

    public static final int sbSwipeBackSize = 2130969109;

    public static final int sbTransformer = 2130969110;

    public static final int swipeBackStyle = 2130969172;

    private attr() {
    }
  }

  public static final class color {
    public static final int sb__defaultBackground = 2131099916;

    public static final int sb__defaultDivider = 2131099917;

    public static final int sb__defaultText = 2131099918;

    private color() {
    }
  }

  public static final class dimen {
    public static final int arrow_height = 2131165267;

    public static final int arrow_to_text_space = 2131165268;

    public static final int arrow_width = 2131165269;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int swipeback_arrow_left = 2131231321;

    private drawable() {
    }
  }

  public static final class id {
    public static final int arrowBottom;

    public static final int arrowTop;

    public static final int bottom = 2131296382;

    public static final int end = 2131296579;

    public static final int left = 2131296753;

    public static final int right = 2131297023;

    public static final int sbActiveViewPosition = 2131297062;

    public static final int sbContent;

    public static final int sbSwipeBackView;

    public static final int sb__content = 2131297065;

    public static final int sb__swipeBack = 2131297066;

    public static final int sb__swipeBackContainer = 2131297067;

    public static final int sb__translationX = 2131297068;

    public static final int sb__translationY = 2131297069;

    public static final int start = 2131297133;

    public static final int text;

    public static final int top = 2131297261;

    static {
      arrowBottom = 2131296366;
      arrowTop = 2131296367;
      sbContent = 2131297063;
      sbSwipeBackView = 2131297064;
      text = 2131297190;
    }

    private id() {
    }
  }

  public static final class integer {
    public static final int back_slide_in_duration = 2131361795;

    public static final int back_slide_out_duration = 2131361796;

    public static final int slide_in_duration = 2131361808;

    public static final int slide_out_duration = 2131361809;

    public static final int stack_duration = 2131361810;

    private integer() {
    }
  }

  public static final class layout {
    public static final int swipeback_default = 2131493177;

    private layout() {
    }
  }

  public static final class string {
    public static final int swipeback_back = 2131690001;

    private string() {
    }
  }

  public static final class style {
    public static final int Widget = 2131755416;

    public static final int Widget_SwipeBack = 2131755540;

    public static final int swipeBackText = 2131755570;

    private style() {
    }
  }

  public static final class styleable {
    public static final int SwipeBack_sbBezelSize = 0;

    public static final int SwipeBack_sbContentBackground = 1;

    public static final int SwipeBack_sbDivider = 2;

    public static final int SwipeBack_sbDividerAsShadowColor = 3;

    public static final int SwipeBack_sbDividerEnabled = 4;

    public static final int SwipeBack_sbDividerSize = 5;

    public static final int SwipeBack_sbDrawOverlay = 6;

    public static final int SwipeBack_sbMaxAnimationDuration = 7;

    public static final int SwipeBack_sbSwipeBackBackground = 8;

    public static final int SwipeBack_sbSwipeBackPosition = 9;

    public static final int SwipeBack_sbSwipeBackSize = 10;

    public static final int SwipeBack_sbTransformer = 11;

    public static final int[] SwipeBack = {
      2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110
    };

    private styleable() {
    }
  }
}
