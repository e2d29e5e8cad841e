/*
 * Keeps app-wide constants and the logged-in user's session and profile values in static fields,
 * each mirrored into SharedPreferences through SharedPreferencesUtil under a fixed key. Every
 * setter writes the static field and the stored value together. Most string getters read storage
 * only while the static copy is empty and then serve the cached copy, whereas getIS_LOGIN and
 * getPAY_PSD_STATE read storage on every call. removeData clears a set of those keys along with
 * their static copies. getBANK_PNG maps a bank's Chinese name to a code through two index-aligned
 * arrays.
 */
package com.brinovan.app.xiao.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.brinovan.app.xiao.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 全局相关变量定义
 */
public class AppData {

    /**
     * Activity result code
     */
    public final static int Activity_Result_1 = 1025;
    public final static int Activity_Result_2 = 1026;
    public final static int Activity_Result_3 = 1027;
    public final static int Activity_Result_4 = 1028;
    public final static int Activity_Result_5 = 1029;
    public final static int Activity_Result_6 = 1030;
    public final static int Activity_Result_7 = 1031;
    public final static int Activity_Result_8 = 1032;

    /**
     * Activity request code
     */
    public final static int Activity_Request_1 = 1153;

    /** Message type **/
    public final static int MSG_CHECK_PAY = 264;


	/**
	 * APP interface address
	 */
	public static String HTTP_URL = "http://app.shopserver.example/";

    public static final int PHOTO_PICKED_WITH_DATA = 12321;
    public static final int CAMERA_CROP_DATA = 12322;
    public static final int CAMERA_WITH_DATA = 12323;

    public static String siteid = "YOUR_SITE_ID";
    public static String sdkkey = "YOUR_SDK_KEY";

	// 是否登陆
	private static boolean IS_LOGIN =false;

	/**
	 * Login token
	 */
	private static String TOKEN = "";
	private static String TICKET = "";
	private static String USR = "";
	private static String PSD = "";
	private static String REAL_NAME = "";
	private static String ID_CARD = "";
	private static String PHONE = "";
	private static String EMAIL = "";
	private static String SHOP_ICON = "";

    /**
     * Updates the static flag and the stored value together, so the flag outlives the process; the
     * key "IS_LOGIN" must match the one getIS_LOGIN reads.
     */
    public static void setIS_LOGIN(Context mContext,boolean in_Login) {
        IS_LOGIN = in_Login;
        SharedPreferencesUtil.getInstance(mContext).setSharedBoolean("IS_LOGIN", in_Login);
    }

    /**
     * Always re-reads storage, defaulting to false when the key is absent, and overwrites the
     * static flag with the result. A value placed only in the static field is therefore never what
     * this returns.
     */
    public static boolean getIS_LOGIN(Context mContext) {
        IS_LOGIN = SharedPreferencesUtil.getInstance(mContext)
                .getSharedBoolean("IS_LOGIN", false);
        return IS_LOGIN;
    }

	public static void setTOKEN(Context mContext, String user_open_token) {
		TOKEN = user_open_token;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("TOKEN",
				user_open_token);
	}

	/**
	 * Lazy load: storage is read only while TOKEN is empty. Once a non-empty token is cached,
	 * later changes made directly to storage are not seen until this field is set again. Every
	 * string getter below uses the same pattern.
	 */
	public static String getTOKEN(Context context) {
		if (StringUtil.isEmpty(TOKEN)) {
			TOKEN = SharedPreferencesUtil.getInstance(context).getSharedString(
					"TOKEN");
		}
		return TOKEN;
	}

    public static void setTICKET(Context mContext, String user_open_ticket) {
        TICKET = user_open_ticket;
        SharedPreferencesUtil.getInstance(mContext).setSharedString("TICKET",
                user_open_ticket);
    }

    public static String getTICKET(Context context) {
        if (StringUtil.isEmpty(TICKET)) {
            TICKET = SharedPreferencesUtil.getInstance(context).getSharedString(
                    "TICKET");
        }
        return TICKET;
    }

    public static void setUSR(Context mContext, String user_open_usr) {
        USR = user_open_usr;
        SharedPreferencesUtil.getInstance(mContext).setSharedString("USR",
                user_open_usr);
    }

    public static String getUSR(Context context) {
        if (StringUtil.isEmpty(USR)) {
            USR = SharedPreferencesUtil.getInstance(context).getSharedString(
                    "USR");
        }
        return USR;
    }

	/**
	 * Stores the value as given under "PSD"; removeData deletes this key and empties the field.
	 */
	public static void setPSD(Context mContext, String user_open_psd) {
		PSD = user_open_psd;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("PSD",
				user_open_psd);
	}

	public static String getPSD(Context context) {
		if (StringUtil.isEmpty(PSD)) {
			PSD = SharedPreferencesUtil.getInstance(context).getSharedString(
					"PSD");
		}
		return PSD;
	}

	private static int PAY_PSD_STATE = 0; // 是否设置支付密码

	public static void setPAY_PSD_STATE(Context mContext,
			int user_open_pay_state) {
		PAY_PSD_STATE = user_open_pay_state;
		SharedPreferencesUtil.getInstance(mContext).setSharedInt(
				"PAY_PSD_STATE", user_open_pay_state);
	}

	/**
	 * Unlike the string getters, this reads storage on every call. For an absent key it returns
	 * whatever SharedPreferencesUtil.getSharedInt yields by default.
	 */
	public static int getPAY_PSD_STATE(Context context) {
		PAY_PSD_STATE = SharedPreferencesUtil.getInstance(context)
				.getSharedInt("PAY_PSD_STATE");
		return PAY_PSD_STATE;
	}

	public static void setREAL_NAME(Context mContext, String user_real_name) {
		REAL_NAME = user_real_name;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("REAL_NAME",
				user_real_name);
	}

	public static String getREAL_NAME(Context context) {
		if (StringUtil.isEmpty(REAL_NAME)) {
			REAL_NAME = SharedPreferencesUtil.getInstance(context).getSharedString(
					"REAL_NAME");
		}
		return REAL_NAME;
	}

	public static void setID_CARD(Context mContext, String user_id_card) {
		ID_CARD = user_id_card;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("ID_CARD",
				user_id_card);
	}

	public static String getID_CARD(Context context) {
		if (StringUtil.isEmpty(ID_CARD)) {
			ID_CARD = SharedPreferencesUtil.getInstance(context).getSharedString(
					"ID_CARD");
		}
		return ID_CARD;
	}

	public static void setPHONE(Context mContext, String user_phone) {
		PHONE = user_phone;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("PHONE",
				user_phone);
	}

	public static String getPHONE(Context context) {
		if (StringUtil.isEmpty(PHONE)) {
			PHONE = SharedPreferencesUtil.getInstance(context).getSharedString(
					"PHONE");
		}
		return PHONE;
	}

	public static void setEMAIL(Context mContext, String user_email) {
		EMAIL = user_email;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("EMAIL",
				user_email);
	}

	public static String getEMAIL(Context context) {
		if (StringUtil.isEmpty(EMAIL)) {
			EMAIL = SharedPreferencesUtil.getInstance(context).getSharedString(
					"EMAIL");
		}
		return EMAIL;
	}

	private static String BANK_NAME = "";

	public static void setBANK_NAME(Context mContext, String user_bank_name) {
		BANK_NAME = user_bank_name;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("BANK_NAME",
				user_bank_name);
	}

	public static String getBANK_NAME(Context context) {
		if (StringUtil.isEmpty(BANK_NAME)) {
			BANK_NAME = SharedPreferencesUtil.getInstance(context)
					.getSharedString("BANK_NAME");
		}
		return BANK_NAME;
	}

	private static String BANK_CARD = "";

	public static void setBANK_CARD(Context mContext, String user_bank_card) {
		BANK_CARD = user_bank_card;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("BANK_CARD",
				user_bank_card);
	}

	public static String getBANK_CARD(Context context) {
		if (StringUtil.isEmpty(BANK_CARD)) {
			BANK_CARD = SharedPreferencesUtil.getInstance(context)
					.getSharedString("BANK_CARD");
		}
		return BANK_CARD;
	}

	/**
	 * BANK_ID is declared further down; a static method may use a static field wherever the field
	 * is declared in the class.
	 */
	public static void setBANK_ID(Context mContext, String user_bank_id) {
		BANK_ID = user_bank_id;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("BANK_ID",
				user_bank_id);
	}

	public static String getBANK_ID(Context context) {
		if (StringUtil.isEmpty(BANK_ID)) {
			BANK_ID = SharedPreferencesUtil.getInstance(context).getSharedString(
					"BANK_ID");
		}
		return BANK_ID;
	}

	private static String BANK_ID = "";

	public static void setSHOP_NAME(Context mContext, String user_shop_name) {
		SHOP_NAME = user_shop_name;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("SHOP_NAME",
				user_shop_name);
	}

	public static String getSHOP_NAME(Context context) {
		if (StringUtil.isEmpty(SHOP_NAME)) {
			SHOP_NAME = SharedPreferencesUtil.getInstance(context)
					.getSharedString("SHOP_NAME");
		}
		return SHOP_NAME;
	}

	public static void setSHOP_ID(Context mContext, String user_shop) {
		SHOP_ID = user_shop;
		SharedPreferencesUtil.getInstance(mContext).setSharedString("SHOP_ID",
				user_shop);
	}

	public static String getSHOP_ID(Context context) {
		if (StringUtil.isEmpty(SHOP_ID)) {
			SHOP_ID = SharedPreferencesUtil.getInstance(context).getSharedString(
					"SHOP_ID");
		}
		return SHOP_ID;
	}

    /**
     * Stored under the lower-case key "user_id", unlike the upper-case keys the other setters use;
     * removeData removes that same lower-case key.
     */
    public static void setUser_ID(Context mContext, String user_id) {
        USER_ID = user_id;
        SharedPreferencesUtil.getInstance(mContext).setSharedString(
                "user_id",
                user_id);
    }

    public static String getUser_ID(Context context) {
        if (StringUtil.isEmpty(USER_ID)) {
            USER_ID = SharedPreferencesUtil.getInstance(context).getSharedString(
                    "user_id");
        }
        return USER_ID;
    }

	public static void setSHOP_PHONE(Context mContext, String user_shop_phone) {
		SHOP_PHONE = user_shop_phone;
		SharedPreferencesUtil.getInstance(mContext).setSharedString(
				"SHOP_PHONE", user_shop_phone);
	}

	public static String getSHOP_PHONE(Context context) {
		if (StringUtil.isEmpty(SHOP_PHONE)) {
			SHOP_PHONE = SharedPreferencesUtil.getInstance(context)
					.getSharedString("SHOP_PHONE");
		}
		return SHOP_PHONE;
	}

	public static void setSHOP_ICON(Context mContext, String user_shop_icon) {
		SHOP_ICON = user_shop_icon;
		SharedPreferencesUtil.getInstance(mContext).setSharedString(
				"SHOP_ICON", user_shop_icon);
	}

	public static String getSHOP_ICON(Context context) {
		if (StringUtil.isEmpty(SHOP_ICON)) {
			SHOP_ICON = SharedPreferencesUtil.getInstance(context)
					.getSharedString("SHOP_ICON");
		}
		return SHOP_ICON;
	}

    /**
     * Each of these starts empty, so the first call to its getter reads from storage before
     * anything is cached.
     */
    private static String SHOP_NAME = "";
    private static String SHOP_ID = "";
    private static String SHOP_PHONE = "";
    private static String USER_ID = "";

	/**
	 * Remove special saved data
	 */
	public static void removeData(Context mContext) {
		// Removes the stored copies first and then empties the static fields. Both steps are
		// needed: a getter returns a non-empty static value without consulting storage, and an
		// empty one is refilled from storage. IS_LOGIN, TOKEN, TICKET and USR are left alone and
		// keep their values.
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("PSD");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey(
				"REAL_NAME");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("ID_CARD");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("PHONE");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("EMAIL");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey(
				"PAY_PSD_STATE");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("BANK_NAME");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("BANK_ID");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("BANK_CARD");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("SHOP_NAME");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("SHOP_ID");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey(
				"SHOP_PHONE");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("SHOP_ICON");
		// These lower-case keys are not written by any setter in this class; they are removed here
		// together with the upper-case ones.
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("shop_name");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("shop_id");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("shop_phone");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("realname");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("idcard");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey("shop_url");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey(
				"total_financial");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey(
				"shop_url_h5");
		SharedPreferencesUtil.getInstance(mContext).removeSharedKey(
				"user_id");
		PSD = "";
		REAL_NAME = "";
		ID_CARD = "";
		PHONE = "";
		EMAIL = "";
		// Resets the payment-password state to 0, its starting value, to match the removed
		// "PAY_PSD_STATE" key.
		PAY_PSD_STATE = 0;
		BANK_NAME = "";
		BANK_ID = "";
		BANK_CARD = "";
		SHOP_NAME = "";
		SHOP_ID = "";
		SHOP_PHONE = "";
		SHOP_ICON = "";
        USER_ID = "";
	}

	/**
	 * Opens the named file from the app's assets and decodes it into a bitmap. Returns null when
	 * the file cannot be opened, in which case the IOException is printed, or when BitmapFactory
	 * cannot decode the data.
	 */
	public static Bitmap getImageFromAssetsFile(Context context,
			String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * BANK_NAMES and BANK_CODE are parallel arrays: the code for BANK_NAMES[i] is BANK_CODE[i], so
	 * a bank must be added to both at the same index.
	 */
	public static String[] BANK_NAMES = { "中国银行", "农业银行", "工商银行", "建设银行",
			"招商银行", "交通银行", "平安银行", "民生银行", "光大银行", "中信银行", "兴业银行",
			"华夏银行", "邮政储蓄银行" };
	private static String[] BANK_CODE = { "zgyh", "nyyh", "gsyh", "jsyh",
			"zsyh", "jtyh", "payh", "msyh", "gdyh", "zxyh", "xyyh", "hxyh",
			"yzcxyh" };

	/**
	 * Linear search by exact string match. For example, "工商银行" sits at index 2 and returns
	 * BANK_CODE[2]. A null or empty name, or one not in the list, returns "".
	 */
	public static String getBANK_PNG(String bankName) {
		if (!StringUtil.isEmpty(bankName)) {
			for (int i = 0; i < BANK_NAMES.length; i++) {
				if (bankName.equals(BANK_NAMES[i])) {
					return BANK_CODE[i];
				}
			}
		} else {
			return "";
		}
		return "";
	}
}
