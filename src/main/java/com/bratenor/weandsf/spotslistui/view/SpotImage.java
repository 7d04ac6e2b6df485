/*
 * Paints a layered icon for one Wi-Fi spot onto a Canvas: background layers, then a main icon
 * chosen from the user's relationship to the network or from its category, then lock and
 * captive-portal badges. drawSpotImage stores the target rectangle in fields and every layer is
 * drawn into that same rectangle, so drawImage works only after drawSpotImage has set the bounds.
 * The captive, login-type and locked flags are fixed in the constructor, so as written neither
 * badge is drawn; only the public flag depends on the spot's category.
 */
package com.bratenor.weandsf.spotslistui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeFiLoginType;
import com.bratenor.weandsf.spotslistui.R;

public class SpotImage {
	WeANDSFWifiInfo m_apInfo;
	private final WeANDSFApCategories m_cat;
	private final boolean m_isCp;
	private final WeFiLoginType m_loginType;
	private final boolean m_isLocked;
	private final boolean m_isPublic;

	private Context m_context;
	private int m_left, m_top, m_right, m_bottom;

	public SpotImage(WeANDSFWifiInfo apInfo, Context context) {
		m_apInfo = apInfo;
		m_cat = m_apInfo.getCategory();
		m_isCp = false;
		m_loginType = WeFiLoginType.UNKNOWN;
		m_isLocked = false;
		// Any category other than NONE counts as public.
		m_isPublic = (m_cat != WeANDSFApCategories.NONE);
		m_context = context;
	}

	/**
	 * Converts width and height to right and bottom edges, e.g. left 0, top 0, width 48, height 48
	 * gives the rectangle 0,0 to 48,48.
	 */
	public void drawSpotImage(Canvas canvas, int left, int top, int width, int height) {
		m_left = left;
		m_top = top;
		m_right = left + width;
		m_bottom = top + height;

		drawImageBackground(canvas);
		drawIconComponents(canvas);
	}

	/**
	 * Each draw paints over the previous one; for a non-public spot the order is DarkGreen,
	 * PublicFree, DarkGreen, so DarkGreen ends on top, while a public spot gets PublicFree twice.
	 */
	private void drawImageBackground(Canvas canvas) {
		// choose set
		if (m_isPublic) {
			drawImage(canvas, SpotImages.PublicFree);
		} else {
			drawINet(canvas);
		}

		drawImage(canvas, SpotImages.PublicFree);
		if(!m_isPublic)
			drawImage(canvas, SpotImages.DarkGreen);
	}

	/**
	 * Badges come after the main icon so they stay visible on top of it.
	 */
	private void drawIconComponents(Canvas canvas) {
		drawMainIcon(canvas);
		drawLockedBadge(canvas);
		drawCaptiveBadge(canvas);
	}

	private void drawMainIcon(Canvas canvas) {
		// -1 marks that no main icon is drawn, which is the result for any relationship other than
		// the three handled cases.
		int iconId = -1;
		NetworkUserRelationship affinity = m_apInfo.getUserRelationship();
		switch (affinity) {
		case HOME_NETWORK:
			iconId = R.drawable.ic_list_residence;
			break;
		case WORKPLACE_NETWORK:
			iconId = R.drawable.ic_list_office;
			break;
		// With no known home or work relationship the icon falls back to the category's list
		// drawable, which is NONE's icon for unmapped categories.
		case UNKNOWN:
			CategoryImages images = CategoryImages.get(m_cat);
			iconId = images.getListDrawableId();
			break;
		default:
			break;
		}
		
		if (iconId != -1)
			drawImage(canvas, iconId);
	}

	private void drawCaptiveBadge(Canvas canvas) {
		if (m_isCp == true) {
			// Any login type other than ACCEPT_TERMS gets the sign-in badge.
			if (m_loginType == WeFiLoginType.ACCEPT_TERMS) {
				drawImage(canvas, SpotImages.ACTerms);
			} else { // presume SignIn
				drawImage(canvas, SpotImages.SignIn);
			}
		}
	}

	private void drawLockedBadge(Canvas canvas) {
		if (m_isLocked) {
			drawImage(canvas, SpotImages.LockedOpen);
		}
	}

	private void drawINet(Canvas canvas) {
		drawImage(canvas, SpotImages.DarkGreen);
	}

	private void drawImage(Canvas canvas, SpotImages image) {
		drawImage(canvas, image.getDrawableId());
	}

	/**
	 * Looks up the drawable through the context's resources on every call and scales it to the
	 * stored rectangle before drawing.
	 */
	private void drawImage(Canvas canvas, int drawableId) {
		Resources res = m_context.getResources();
		Drawable drawable = res.getDrawable(drawableId);
		drawable.setBounds(this.m_left, this.m_top, this.m_right, this.m_bottom);
		drawable.draw(canvas);
	}

	private static enum SpotImages {
		DarkGreen(R.drawable.ic_spot_image_green_dark_bkgr),
		LightGreen(R.drawable.ic_spot_image_green_light_bkgr),
        Red(R.drawable.red),
		PublicPaid(R.drawable.purple_base),
		PublicFree(R.drawable.blue_base),
		Locked(R.drawable.locked),
		LockedOpen(R.drawable.lock_open),
		ACTerms(R.drawable.acceptterms),
		SignIn(R.drawable.signin);
		
		private final int m_drawableId;		

		private SpotImages(int drawableId) {
			m_drawableId = drawableId;
		}
		
		int getDrawableId() { return m_drawableId; }
	}
}
