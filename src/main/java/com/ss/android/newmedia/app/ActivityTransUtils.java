/*
 * Picks enter and exit animation resources for activity transitions and applies them with
 * Activity.overridePendingTransition. A numeric type code chooses the pair: startActivityAnim
 * gives the pair for opening a screen and finishActivityAnim the mirrored pair for closing it, so
 * a caller should pass the same type to both. The static flag sUseNewTransition is shared
 * process-wide and switches the normal and picture types to newer slide and scale animations. On
 * Lollipop (API 21) and later, several types use the bezier-curve variants.
 * getNormalSlideInAnimation loads the same slide-in that the normal open transition uses.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bytedance.components.baseapp.R;
import com.ss.android.common.app.AbsApplication;

public class ActivityTransUtils
{
  /**
   * Transition type codes for startActivityAnim and finishActivityAnim; any other value takes the
   * default branch, which gives the same pair as normal with the new-transition flag off.
   */
  public static final int TYPE_ACTIVITY_FADE_IN_OUT = 6;
  public static final int TYPE_ACTIVITY_TRANS_ALPHA = 4;
  public static final int TYPE_ACTIVITY_TRANS_BOTTOM_UP = 3;
  public static final int TYPE_ACTIVITY_TRANS_NONE = 1;
  public static final int TYPE_ACTIVITY_TRANS_NORMAL = 0;
  public static final int TYPE_ACTIVITY_TRANS_PICTURE = 5;
  public static final int TYPE_ACTIVITY_TRANS_VIDEO = 2;
  /**
   * Read on every call; false until setNewTransitionAnimAvailable changes it, so a change affects
   * only transitions started afterwards.
   */
  private static boolean sUseNewTransition = false;
  /**
   * Animation resource ids; they are not final, so other code can reassign them and change every
   * later transition that reads them.
   */
  public static int SLIDE_IN_LEFT_NORMAL = R.anim.slide_in_left;
  public static int SLIDE_OUT_RIGHT_NORMAL = R.anim.slide_out_right;
  public static int SLIDE_IN_RIGHT_NORAML = R.anim.slide_in_right;
  public static int SLIDE_OUT_LEFT_NORMAL = R.anim.slide_out_left;
  public static int SLIDE_IN_LEFT_VIDEO = R.anim.slide_in_left_top;
  public static int SLIDE_OUT_RIGHT_VIDEO = R.anim.slide_out_right_bottom;
  public static int SLIDE_IN_RIGHT_VIDEO = R.anim.slide_in_right_bottom;
  public static int SLIDE_OUT_LEFT_VIDEO = R.anim.slide_out_left_top;
  public static int SLIDE_IN_FROM_BOTTOM = R.anim.slide_in_from_bottom_quick;
  public static int SLIDE_IN_FROM_BOTTOM_WITH_BEZIER = R.anim.slide_in_from_bottom_with_bezier;
  public static int SLIDE_OUT_TO_BOTTOM = R.anim.slide_out_to_bottom_quick;
  public static int SLIDE_OUT_TO_BOTTOM_WIHT_BEZIER = R.anim.slide_out_to_bottom_with_bezier;
  public static int FADE_IN_WITH_BEZIER = R.anim.half_fade_in_with_bezier;
  public static int FADE_IN = R.anim.half_fade_in;
  public static int FADE_OUT = R.anim.half_fade_out;
  public static int FADE_OUT_WITH_BEZIER = R.anim.half_fade_out_with_bezier;
  /**
   * Never assigned, so it holds 0, which overridePendingTransition treats as no animation for that
   * side.
   */
  public static int NONE;
  public static int PAGE_STAY = R.anim.page_stay;
  public static int SLIDE_IN_RIGHT_WITH_BEZIER = R.anim.slide_in_right_with_bezier;
  public static int SLIDE_OUT_RIGHT_WITH_BEZIER = R.anim.slide_out_right_with_bezier;
  public static int SCALE_IN_WITH_BEZIER = R.anim.scale_in_with_bezier;
  public static int SCALE_OUT_WITH_BEZIER = R.anim.scale_out_with_bezier;
  public static int SLIDE_IN_RIGHT_NEW = R.anim.slide_in_right_new;
  public static int SLIDE_OUT_RIGHT_NEW = R.anim.slide_out_right_new;
  public static int SCALE_IN_NORMAL = R.anim.scale_in_normal;
  public static int SCALE_OUT_NORMAL = R.anim.scale_out_normal;

  /**
   * Loads through the application context, so AbsApplication must already be set up; the choice
   * follows the normal open branch, e.g. flag on and API 21+ gives SLIDE_IN_RIGHT_WITH_BEZIER.
   */
  public static Animation getNormalSlideInAnimation()
  {
    if (sUseNewTransition)
    {
      int anim = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? SLIDE_IN_RIGHT_WITH_BEZIER : SLIDE_IN_RIGHT_NEW;
      return AnimationUtils.loadAnimation(AbsApplication.getInst(), anim);
    }
    return AnimationUtils.loadAnimation(AbsApplication.getInst(), SLIDE_IN_RIGHT_NORAML);
  }

  public static boolean getNewTransitionAnimAvailable()
  {
    return sUseNewTransition;
  }

  public static void setNewTransitionAnimAvailable(boolean useNewTransition)
  {
    sUseNewTransition = useNewTransition;
  }

  /**
   * Call right after startActivity so the override applies to that pending transition; a null
   * activity is ignored. Example: TYPE_ACTIVITY_TRANS_NORMAL with the flag on and API 19 gives
   * SLIDE_IN_RIGHT_NEW for the new screen and SCALE_OUT_NORMAL for the one left behind.
   */
  public static void startActivityAnim(Activity activity, int type)
  {
    if (activity == null)
      return;
    int enterAnim;
    int exitAnim;
    switch (type)
    {
    case TYPE_ACTIVITY_TRANS_NORMAL:
      if (sUseNewTransition)
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          enterAnim = SLIDE_IN_RIGHT_WITH_BEZIER;
          exitAnim = SCALE_OUT_WITH_BEZIER;
        }
        else
        {
          enterAnim = SLIDE_IN_RIGHT_NEW;
          exitAnim = SCALE_OUT_NORMAL;
        }
      }
      else
      {
        enterAnim = SLIDE_IN_RIGHT_NORAML;
        exitAnim = PAGE_STAY;
      }
      break;
    case TYPE_ACTIVITY_TRANS_NONE:
      enterAnim = NONE;
      exitAnim = NONE;
      break;
    case TYPE_ACTIVITY_TRANS_VIDEO:
      enterAnim = SLIDE_IN_RIGHT_VIDEO;
      exitAnim = SLIDE_OUT_LEFT_VIDEO;
      break;
    case TYPE_ACTIVITY_TRANS_BOTTOM_UP:
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        enterAnim = SLIDE_IN_FROM_BOTTOM_WITH_BEZIER;
        exitAnim = FADE_OUT_WITH_BEZIER;
      }
      else
      {
        enterAnim = SLIDE_IN_FROM_BOTTOM;
        exitAnim = FADE_OUT;
      }
      break;
    case TYPE_ACTIVITY_TRANS_ALPHA:
      enterAnim = FADE_IN;
      exitAnim = FADE_OUT;
      break;
    case TYPE_ACTIVITY_TRANS_PICTURE:
      enterAnim = R.anim.picture_fade_in;
      // The enter animation is fixed; only the exit of the screen underneath depends on the flag
      // and API level.
      if (sUseNewTransition)
        exitAnim = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? SCALE_OUT_WITH_BEZIER : SCALE_OUT_NORMAL;
      else
        exitAnim = PAGE_STAY;
      break;
    case TYPE_ACTIVITY_FADE_IN_OUT:
      enterAnim = R.anim.fade_in_100;
      exitAnim = R.anim.fade_out_100;
      break;
    default:
      enterAnim = SLIDE_IN_RIGHT_NORAML;
      exitAnim = PAGE_STAY;
      break;
    }
    activity.overridePendingTransition(enterAnim, exitAnim);
  }

  /**
   * Counterpart for finish(): enter is the screen being returned to and exit is the closing one,
   * each reversing its open pair. For example, normal with the flag on and API 21+ scales the old
   * screen back in while the closing one slides out right. A null activity is ignored.
   */
  public static void finishActivityAnim(Activity activity, int type)
  {
    if (activity == null)
      return;
    int enterAnim;
    int exitAnim;
    switch (type)
    {
    case TYPE_ACTIVITY_TRANS_NORMAL:
      if (sUseNewTransition)
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          enterAnim = SCALE_IN_WITH_BEZIER;
          exitAnim = SLIDE_OUT_RIGHT_WITH_BEZIER;
        }
        else
        {
          enterAnim = SCALE_IN_NORMAL;
          exitAnim = SLIDE_OUT_RIGHT_NEW;
        }
      }
      else
      {
        enterAnim = PAGE_STAY;
        exitAnim = SLIDE_OUT_RIGHT_NORMAL;
      }
      break;
    case TYPE_ACTIVITY_TRANS_NONE:
      enterAnim = NONE;
      exitAnim = NONE;
      break;
    case TYPE_ACTIVITY_TRANS_VIDEO:
      enterAnim = SLIDE_IN_LEFT_VIDEO;
      exitAnim = SLIDE_OUT_RIGHT_VIDEO;
      break;
    case TYPE_ACTIVITY_TRANS_BOTTOM_UP:
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        enterAnim = FADE_IN_WITH_BEZIER;
        exitAnim = SLIDE_OUT_TO_BOTTOM_WIHT_BEZIER;
      }
      else
      {
        enterAnim = FADE_IN;
        exitAnim = SLIDE_OUT_TO_BOTTOM;
      }
      break;
    case TYPE_ACTIVITY_TRANS_ALPHA:
      enterAnim = FADE_IN;
      exitAnim = FADE_OUT;
      break;
    case TYPE_ACTIVITY_TRANS_PICTURE:
      // Here the exit is fixed and the enter of the revealed screen varies, the reverse of the
      // picture open case.
      exitAnim = R.anim.picture_slide_out_bottom;
      if (sUseNewTransition)
        enterAnim = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? SCALE_IN_WITH_BEZIER : SCALE_IN_NORMAL;
      else
        enterAnim = PAGE_STAY;
      break;
    case TYPE_ACTIVITY_FADE_IN_OUT:
      enterAnim = R.anim.fade_in_100;
      exitAnim = R.anim.fade_out_100;
      break;
    // Unknown codes get the normal close pair as if the new-transition flag were off.
    default:
      enterAnim = PAGE_STAY;
      exitAnim = SLIDE_OUT_RIGHT_NORMAL;
      break;
    }
    activity.overridePendingTransition(enterAnim, exitAnim);
  }
}
