package androidx.core;

public final class R
{
  private R() {}

  public static final class attr
  {
    public static final int alpha = 2130837546;
    public static final int font = 2130837636;
    public static final int fontProviderAuthority = 2130837638;
    public static final int fontProviderCerts = 2130837639;
    public static final int fontProviderFetchStrategy = 2130837640;
    public static final int fontProviderFetchTimeout = 2130837641;
    public static final int fontProviderPackage = 2130837642;
    public static final int fontProviderQuery = 2130837643;
    public static final int fontStyle = 2130837644;
    public static final int fontVariationSettings = 2130837645;
    public static final int fontWeight = 2130837646;
    public static final int ttcIndex = 2130837792;

    private attr() {}
  }
  
  public static final class color
  {
    public static final int notification_action_color_filter = 2130968653;
    public static final int notification_icon_bg_color = 2130968654;
    public static final int ripple_material_light = 2130968665;
    public static final int secondary_text_default_material_light = 2130968667;

    private color() {}
  }
  
  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131034187;
    public static final int compat_button_inset_vertical_material = 2131034188;
    public static final int compat_button_padding_horizontal_material = 2131034189;
    public static final int compat_button_padding_vertical_material = 2131034190;
    public static final int compat_control_corner_material = 2131034191;
    public static final int compat_notification_large_icon_max_height = 2131034192;
    public static final int compat_notification_large_icon_max_width = 2131034193;
    public static final int notification_action_icon_size = 2131034209;
    public static final int notification_action_text_size = 2131034210;
    public static final int notification_big_circle_margin = 2131034211;
    public static final int notification_content_margin_start = 2131034212;
    public static final int notification_large_icon_height = 2131034213;
    public static final int notification_large_icon_width = 2131034214;
    public static final int notification_main_column_padding_top = 2131034215;
    public static final int notification_media_narrow_margin = 2131034216;
    public static final int notification_right_icon_size = 2131034217;
    public static final int notification_right_side_padding_top = 2131034218;
    public static final int notification_small_icon_background_padding = 2131034219;
    public static final int notification_small_icon_size_as_large = 2131034220;
    public static final int notification_subtext_size = 2131034221;
    public static final int notification_top_pad = 2131034222;
    public static final int notification_top_pad_large_text = 2131034223;

    private dimen() {}
  }
  
  public static final class drawable
  {
    public static final int notification_action_background = 2131099766;
    public static final int notification_bg = 2131099767;
    public static final int notification_bg_low = 2131099768;
    public static final int notification_bg_low_normal = 2131099769;
    public static final int notification_bg_low_pressed = 2131099770;
    public static final int notification_bg_normal = 2131099771;
    public static final int notification_bg_normal_pressed = 2131099772;
    public static final int notification_icon_background = 2131099773;
    public static final int notification_template_icon_bg = 2131099774;
    public static final int notification_template_icon_low_bg = 2131099775;
    public static final int notification_tile_bg = 2131099776;
    public static final int notify_panel_notification_icon_bg = 2131099777;

    private drawable() {}
  }
  
  public static final class id
  {
    public static final int action_container = 2131165198;
    public static final int action_divider = 2131165200;
    public static final int action_image = 2131165202;
    public static final int action_text = 2131165209;
    public static final int actions = 2131165210;
    public static final int async = 2131165218;
    public static final int blocking = 2131165221;
    public static final int chronometer = 2131165231;
    public static final int forever = 2131165267;
    public static final int icon = 2131165272;
    public static final int icon_group = 2131165273;
    public static final int info = 2131165278;
    public static final int italic = 2131165279;
    public static final int line1 = 2131165283;
    public static final int line3 = 2131165284;
    public static final int normal = 2131165296;
    public static final int notification_background = 2131165297;
    public static final int notification_main_column = 2131165298;
    public static final int notification_main_column_container = 2131165299;
    public static final int right_icon = 2131165308;
    public static final int right_side = 2131165309;
    public static final int tag_transition_group = 2131165342;
    public static final int tag_unhandled_key_event_manager = 2131165343;
    public static final int tag_unhandled_key_listeners = 2131165344;
    public static final int text = 2131165345;
    public static final int text2 = 2131165346;
    public static final int time = 2131165349;
    public static final int title = 2131165351;

    private id() {}
  }
  
  public static final class integer
  {
    public static final int status_bar_notification_info_maxnum = 2131230725;

    private integer() {}
  }
  
  public static final class layout
  {
    public static final int notification_action = 2131296288;
    public static final int notification_action_tombstone = 2131296289;
    public static final int notification_template_custom_big = 2131296296;
    public static final int notification_template_icon_group = 2131296297;
    public static final int notification_template_part_chronometer = 2131296301;
    public static final int notification_template_part_time = 2131296302;

    private layout() {}
  }
  
  public static final class string
  {
    public static final int status_bar_notification_info_overflow = 2131558566;

    private string() {}
  }
  
  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131624177;
    public static final int TextAppearance_Compat_Notification_Info = 2131624178;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131624180;
    public static final int TextAppearance_Compat_Notification_Time = 2131624183;
    public static final int TextAppearance_Compat_Notification_Title = 2131624185;
    public static final int Widget_Compat_NotificationActionContainer = 2131624291;
    public static final int Widget_Compat_NotificationActionText = 2131624292;

    private style() {}
  }
  
  public static final class styleable
  {
    public static final int[] ColorStateListItem;
    public static final int ColorStateListItem_alpha = 2;
    public static final int ColorStateListItem_android_alpha = 1;
    public static final int ColorStateListItem_android_color = 0;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    public static final int GradientColorItem_android_color = 0;
    public static final int GradientColorItem_android_offset = 1;
    public static final int GradientColor_android_centerColor = 7;
    public static final int GradientColor_android_centerX = 3;
    public static final int GradientColor_android_centerY = 4;
    public static final int GradientColor_android_endColor = 1;
    public static final int GradientColor_android_endX = 10;
    public static final int GradientColor_android_endY = 11;
    public static final int GradientColor_android_gradientRadius = 5;
    public static final int GradientColor_android_startColor = 0;
    public static final int GradientColor_android_startX = 8;
    public static final int GradientColor_android_startY = 9;
    public static final int GradientColor_android_tileMode = 6;
    public static final int GradientColor_android_type = 2;
    
    static
    {
      ColorStateListItem = new int[] { 16843173, 16843551, 2130837546 };
      int[] arrayOfInt = new int[6];
      FontFamily = arrayOfInt;
      arrayOfInt[0] = 2130837638;
      arrayOfInt[1] = 2130837639;
      arrayOfInt[2] = 2130837640;
      arrayOfInt[3] = 2130837641;
      arrayOfInt[4] = 2130837642;
      arrayOfInt[5] = 2130837643;
      FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130837636, 2130837644, 2130837645, 2130837646, 2130837792 };
      GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
      GradientColorItem = new int[] { 16843173, 16844052 };
    }

    private styleable() {}
  }
}
