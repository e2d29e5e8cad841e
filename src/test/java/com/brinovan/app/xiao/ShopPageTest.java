/*
 * Robolectric tests for the shop management screen and the screens it opens: name, icon, contact
 * phone and QR code. setUp creates a fresh signed-in owner through ShopOwner.fresh for every test
 * and keeps that owner's phone. The tests launch activities directly, click entries, and check the
 * outcome in several ways: started intents, toasts, result codes, server state read back through
 * TestSupport.call, and bitmap pixels. A name or phone change finishes with result 1026, and an
 * icon pick sets 1025. ShopOwner.returnTo hands a child's result back to the page so the page's
 * own update can be checked.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.click;
import static com.brinovan.app.xiao.TestSupport.text;
import static com.brinovan.app.xiao.TestSupport.toast;
import static com.brinovan.app.xiao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The shop's own page and what it opens: the shop name, the shop's contact phone and the shop QR
 * code.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {

	/**
	 * The fresh owner's phone; it is the expected contact phone and the file name of the saved QR
	 * picture.
	 */
	private String phone;

	@Before
	public void setUp() {
		TestSupport.server();
		phone = ShopOwner.fresh();
	}

	@Test
	public void theShopPageShowsTheShopAndOpensItsEntries() {
		ShopManagerActivity page = TestSupport.launch(ShopManagerActivity.class);
		assertEquals("店铺管理", text(page, R.id.title));
		assertEquals(AppData.getSHOP_NAME(page), text(page, R.id.shopInfo_txt_shopName));
		assertTrue(text(page, R.id.shopInfo_txt_shopName).startsWith("测试小店"));
		assertEquals("未认证", text(page, R.id.shopInfo_txt_realName));
		assertEquals(phone, text(page, R.id.shopInfo_txt_phone));
		ImageView icon = (ImageView) page.findViewById(R.id.ShopInfo_icon);
		// the shop's icon from the server (its pictures are 96 pixels wide)
		TestSupport.waitFor("the shop icon", () -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);

		// Each click is followed by TestSupport.next on the page, so each entry is checked against
		// the next activity the page starts, in order.
		click(page, R.id.shopInfo_realName);
		TestSupport.next(page, ShopRealNameActivity.class);
		click(page, R.id.shopManager_security);
		TestSupport.next(page, ShopSecurityActivity.class);
		click(page, R.id.shopInfo_mobile);
		ShopMobileActivity mobile = TestSupport.next(page, ShopMobileActivity.class);
		assertEquals("店铺联系手机", text(mobile, R.id.title));
		click(page, R.id.share);
		Intent qr = shadowOf(page).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
		// For example, shop id 7 gives the server URL followed by "h5/shop.html?shop=7".
		assertEquals(TestSupport.server().url() + "h5/shop.html?shop=" + AppData.getSHOP_ID(page),
				qr.getStringExtra("url"));
	}

	@Test
	public void aNewNameIsSavedShownAndReturns1026() {
		ShopManagerActivity page = TestSupport.launch(ShopManagerActivity.class);
		click(page, R.id.shopInfo_name);
		ShopNameActivity name = TestSupport.next(page, ShopNameActivity.class);
		assertEquals(AppData.getSHOP_NAME(page), text(name, R.id.shopName_edit));

		// An empty name is rejected on the screen itself with a toast, and the screen stays open.
		type(name, R.id.shopName_edit, "");
		click(name, R.id.shopName_btn);
		assertEquals("请输入店铺名称！", toast());
		assertFalse(name.isFinishing());

		type(name, R.id.shopName_edit, "新名字的小店");
		click(name, R.id.shopName_btn);
		// The rename goes through the server, so the test polls until the screen finishes before
		// reading the toast and the result.
		TestSupport.waitFor("the rename", name::isFinishing);
		assertEquals("店铺名称修改成功！", toast());
		assertEquals(1026, shadowOf(name).getResultCode());
		// Reading Shop_Info back from the server shows the new name was stored there, not only
		// shown on screen.
		assertEquals("新名字的小店", TestSupport.call("Shop_Info").optString("shop_name"));

		// Once the 1026 result is delivered, the page shows the new name and sets 1026 as its own
		// result.
		ShopOwner.returnTo(page, name);
		assertEquals("新名字的小店", text(page, R.id.shopInfo_txt_shopName));
		assertEquals(1026, shadowOf(page).getResultCode());
	}

	@Test
	public void aPickedIconIsKeptAsAFileAndReturns1025() throws Exception {
		ShopManagerActivity page = TestSupport.launch(ShopManagerActivity.class);
		click(page, R.id.ShopInfo_icon);
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		File picked = new File(page.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));

		// SHOP_ICON holds the path of the page's own copy of the picked file, which must have the
		// same length as the original.
		File kept = new File(AppData.getSHOP_ICON(page));
		assertTrue(kept.isFile());
		assertEquals(picked.length(), kept.length());
		assertEquals(1025, shadowOf(page).getResultCode());
	}

	@Test
	public void aSecondPickedIconShowsInPlaceOfTheFirst() throws Exception {
		ShopManagerActivity page = TestSupport.launch(ShopManagerActivity.class);
		ImageView icon = (ImageView) page.findViewById(R.id.ShopInfo_icon);
		// Both picks reuse the same file name. Checking the centre colour after each pick proves
		// the blue image replaced the red one even though the path did not change.
		for (int colour : new int[] { Color.RED, Color.BLUE }) {
			click(page, R.id.ShopInfo_icon);
			Intent pick = shadowOf(page).getNextStartedActivity();
			File picked = new File(page.getCacheDir(), "picked.png");
			FileOutputStream out = new FileOutputStream(picked);
			Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colour);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			// Pixel (20, 20) is the centre of the 40×40 single-colour image.
			TestSupport.waitFor("the picked icon", () -> icon.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(20, 20) == colour);
		}
	}

	@Test
	public void theContactPhoneIsSetWithACodeSentToTheBoundPhone() {
		Intent intent = new Intent(TestSupport.app(), ShopMobileActivity.class).putExtra("type", 1);
		// The screen is launched with "type" 1 and opens prefilled with the owner's bound phone.
		ShopMobileActivity mobile = TestSupport.launch(ShopMobileActivity.class, intent);
		assertEquals(phone, text(mobile, R.id.shopMobile_edit_mobile));

		type(mobile, R.id.shopMobile_edit_mobile, "13912345678");
		click(mobile, R.id.shopMobile_getCode);
		// The button's countdown text "后重新获取" shows the code request was answered; only then is a
		// code typed.
		TestSupport.waitFor("the code", () -> text(mobile, R.id.shopMobile_getCode).contains("后重新获取"));
		// A code that differs from the last one sent is rejected with a toast; the server's last
		// code is then accepted.
		type(mobile, R.id.shopMobile_edit_code, ShopOwner.wrongCode());
		click(mobile, R.id.shopMobile_btn);
		TestSupport.waitForToast("验证码错误");

		type(mobile, R.id.shopMobile_edit_code, TestSupport.server().lastCode());
		click(mobile, R.id.shopMobile_btn);
		TestSupport.waitFor("the new phone", mobile::isFinishing);
		assertEquals("操作成功！", toast());
		assertEquals(1026, shadowOf(mobile).getResultCode());
		assertEquals("13912345678", TestSupport.call("Shop_Info").optString("shop_phone"));
		// the account's own phone stays bound
		assertEquals(phone, TestSupport.call("Security").optString("mobile_phone"));
	}

	@Test
	public void theQrCodeCarriesTheLogoAndCanBeSavedAndShared() {
		String url = TestSupport.server().url() + "h5/shop.html?shop=" + AppData.getSHOP_ID(TestSupport.app());
		QRCodeActivity qr = TestSupport.launch(QRCodeActivity.class,
				new Intent(TestSupport.app(), QRCodeActivity.class).putExtra("url", url));
		assertEquals("店铺二维码", text(qr, R.id.title));
		ImageView img = (ImageView) qr.findViewById(R.id.QR_img);
		Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(500, bitmap.getWidth());
		// The QR bitmap is 500 pixels wide, and its top-left pixel is white margin.
		assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
		int corner = 0;
		// The loop walks the diagonal from (0, 0) to the first non-white pixel, where the top-left
		// finder pattern begins.
		while (bitmap.getPixel(corner, corner) == Color.WHITE) {
			corner++;
		}
		assertTrue(corner < 100); // the top left finder pattern
		assertEquals(Color.BLACK, bitmap.getPixel(corner, corner));
		// The centre pixel is neither black nor white because the logo is drawn over the middle of
		// the code.
		int centre = bitmap.getPixel(250, 250);
		assertNotEquals(Color.BLACK, centre);
		assertNotEquals(Color.WHITE, centre);

		// A long click opens the choice dialog, and choosing save dismisses it at once.
		img.performLongClick();
		Dialog choose = ShopOwner.dialog();
		choose.findViewById(R.id.save_picture).performClick();
		assertFalse(choose.isShowing());
		// The saved toast is read only after 1100 ms of virtual time, so the save has run by then.
		TestSupport.advance(1100);
		assertEquals("已保存到手机相册！", toast());
		// The picture is saved as the owner's phone with .png under DCIM/Camera; for example,
		// 13612345678 gives /DCIM/Camera/13612345678.png.
		File saved = new File(Environment.getExternalStorageDirectory(), "/DCIM/Camera/" + phone + ".png");
		assertTrue(saved.length() > 0);

		click(qr, R.id.share);
		Dialog sheet = ShopOwner.dialog();
		TestSupport.advance(100);
		View copy = TestSupport.withText(sheet.getWindow().getDecorView(), "复制链接");
		// The loop climbs from the label to the GridView's direct child, the cell view that
		// performItemClick and getPositionForView need.
		while (!(copy.getParent() instanceof GridView)) {
			copy = (View) copy.getParent();
		}
		GridView grid = (GridView) copy.getParent();
		// The last argument (the item id) is 0, and the click runs the grid's item listener.
		grid.performItemClick(copy, grid.getPositionForView(copy), 0);
		assertEquals("已复制", toast());
		ClipboardManager cm = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aPickedIconGoesInTheQrCodesCentre() throws Exception {
		// A 40×40 red PNG is written to the files directory, and SHOP_ICON is pointed at it before
		// the QR screen starts.
		File icon = new File(TestSupport.app().getFilesDir(), "shop_icon.png");
		FileOutputStream out = new FileOutputStream(icon);
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AppData.setSHOP_ICON(TestSupport.app(), icon.getPath());
		QRCodeActivity qr = TestSupport.launch(QRCodeActivity.class,
				new Intent(TestSupport.app(), QRCodeActivity.class).putExtra("url", "http://x/shop"));
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.QR_img)).getDrawable()).getBitmap();
		assertNotNull(bitmap);
		// A centre exactly equal to Color.RED shows the stored icon, not the default logo, was
		// drawn at (250, 250).
		assertEquals(Color.RED, bitmap.getPixel(250, 250));
	}
}
