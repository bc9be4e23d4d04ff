/*
 * Holds the push alert dialog settings as a raw JSON string plus three values parsed from it, as a
 * process-wide singleton. The string comes from SharedPreferences through loadFromPreferences or
 * from a settings object through updateFromJson, and both reparse it. saveToEditor writes the raw
 * string back under the same key.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDialogConfig
{
  /**
   * Created lazily by the synchronized getInstance; the first caller's context fixes the stored
   * application context for the life of the process.
   */
  public static PushDialogConfig instance = null;
  private Context context;
  private int autoDismissTime = 6000;
  private String dialogSetting = "";
  private boolean normalDialogEnabled = false;
  private boolean oldDialogEnabled = false;

  private PushDialogConfig(Context context)
  {
    this.context = context.getApplicationContext();
  }

  public static synchronized PushDialogConfig getInstance(Context context)
  {
    if (instance == null)
      instance = new PushDialogConfig(context);
    return instance;
  }

  /**
   * An empty string returns early and keeps the previous values, and malformed JSON also leaves
   * them unchanged. Keys missing from valid JSON reset to their defaults. For example,
   * {"is_show_old_push_dialog":2} gives old true, normal false and 6000 ms.
   */
  private void parseSetting()
  {
    if (TextUtils.isEmpty(this.dialogSetting))
      return;
    Logger.d("PushDialogConfig", "mPushAlertDialogSetting = " + this.dialogSetting);
    try
    {
      JSONObject json = new JSONObject(this.dialogSetting);
      this.autoDismissTime = json.optInt("normal_dialog_auto_dismiss_time", 6000);
      this.normalDialogEnabled = json.optInt("is_show_normal_push_pop_dialog", 0) > 0;
      this.oldDialogEnabled = json.optInt("is_show_old_push_dialog", 0) > 0;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  public boolean isNormalDialogEnabled()
  {
    return this.normalDialogEnabled;
  }

  public boolean isOldDialogEnabled()
  {
    return this.oldDialogEnabled;
  }

  public void loadFromPreferences(SharedPreferences prefs)
  {
    this.dialogSetting = prefs.getString("tt_push_alert_dialog_setting", "");
    parseSetting();
  }

  public void saveToEditor(SharedPreferences.Editor editor)
  {
    editor.putString("tt_push_alert_dialog_setting", this.dialogSetting);
  }

  public boolean updateFromJson(JSONObject settings)
  {
    boolean changed = false;
    String setting = settings.optString("tt_push_alert_dialog_setting", "");
    // The setting is marked changed only when it differs from the stored string. If the key is
    // absent, optString yields "", so a stored non-empty setting is replaced by "" and reported as
    // changed. The parsed flags stay as they were, because parseSetting returns early on empty.
    if ((setting != null) && (!setting.equals(this.dialogSetting)))
    {
      this.dialogSetting = setting;
      changed = true;
    }
    parseSetting();
    return changed;
  }
}
