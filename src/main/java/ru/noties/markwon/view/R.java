package ru.noties.markwon.view;

public final class R {
  private R() {
  }

  public static final class id {
    private id() {
    }

    public static final int markwon_drawables_scheduler = 2131230899;
    public static final int markwon_tables_scheduler = 2131230900;
  }

  public static final class styleable {
    private styleable() {
    }

    public static final int[] MarkwonView = {2130903314, 2130903315};
    public static final int MarkwonView_mv_configurationProvider = 0;
    public static final int MarkwonView_mv_markdown = 1;
  }

  public static final class attr {
    private attr() {
    }

    public static final int mv_configurationProvider = 2130903314;
    public static final int mv_markdown = 2130903315;
  }
}
