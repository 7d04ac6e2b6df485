/*
 * Paints the layered icon of one access point onto a canvas. The constructor copies the category,
 * captive portal flag, login type and public flag from the AP info. Verified, unencrypted and
 * profile state are read from the AP info again on each draw. drawSpotImage stores the target
 * rectangle, then draws the background layers, the main icon and the badges, each stretched over
 * the same bounds, so every later layer paints over the earlier ones.
 */
package com.bratenor.ui.spotslist.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiLoginType;
import com.bratenor.ui.spotlist.R;

public class SpotImage
{
    /**
     * Drawing rectangle; drawSpotImage sets it on each call before any drawImage call uses it for
     * a drawable.
     */
    private int m_left;
    private int m_top;
    private int m_right;
    private int m_bottom;
    private Context m_context;
    private WeFiAPInfo m_apInfo;
    private final WeANDSFApCategories m_cat;
    private final boolean m_isCp;
    private final WeFiLoginType m_loginType;
    private final boolean m_isLocked;
    private final boolean m_isPublic;

    public SpotImage(WeFiAPInfo apInfo, Context context)
    {
        m_apInfo = apInfo;
        m_cat = m_apInfo.getCategory();
        m_isCp = m_apInfo.getIsCaptivePortal();
        m_loginType = m_apInfo.getLoginType();
        // Locked state is not evaluated yet
        m_isLocked = false;
        m_isPublic = m_apInfo.isPublic();
        m_context = context;
    }
    public void drawSpotImage(Canvas canvas, int left, int top, int width, int height)
    {
        m_left = left;
        m_top = top;
        // Width and height become the right and bottom edges; for left 0, top 0, width 48 and
        // height 48 the bounds are 0, 0, 48, 48.
        m_right = left + width;
        m_bottom = top + height;
        // The background is drawn first, so the icon and badges end up on top of it.
        drawImageBackground(canvas);
        drawIconComponents(canvas);
    }

    /**
     * Draws up to three stacked layers: one chosen from the flags, the blue public base in every
     * case, and for a non-public AP one more layer on top. For example, an encrypted, verified AP
     * with a profile gets DarkGreen, then PublicFree, then DarkGreen, so DarkGreen is what shows.
     */
    private void drawImageBackground(Canvas canvas)
    {
        // Free Wi-Fi flows should come first
        if (m_isPublic)
        {
            // Free Wi-Fi
            drawImage(canvas, SpotImages.PublicFree);
        }
        else if (m_apInfo.getVerified())
        {
            // Verified internet access
            drawINet(canvas);
        }
        else if(m_isCp)
        {
            // Public background
            drawImage(canvas, SpotImages.PublicFree);
        }
        else
        {
            if (m_apInfo.isUnencrypted())
            {
                // Not a CP and unencrypted: open network
                drawOpen(canvas);
            }
            else
            {
                // Error background
                drawImage(canvas, SpotImages.Red);
            }
        }
        
        // This is public blue background
        drawImage(canvas, SpotImages.PublicFree);
       
        // Top layer for a non-public AP. An encrypted AP shows red without a profile, otherwise
        // dark or light green by verification. An unencrypted captive portal shows dark green when
        // open captive and the blue base otherwise. Any other unencrypted AP shows green by
        // verification.
        if (!m_isPublic)
        {
            if (!m_apInfo.isUnencrypted())
            {
                if (!m_apInfo.getHasProfile())
                {
                    drawImage(canvas, SpotImages.Red);
                }
                else if (m_apInfo.getVerified())
                {
                    drawImage(canvas, SpotImages.DarkGreen);
                }
                else
                {
                    drawImage(canvas, SpotImages.LightGreen);
                }
            }
            else
            {
                if(m_isCp)
                {
                    if (m_apInfo.getIsOpenCaptive())
                    {
                        drawImage(canvas, SpotImages.DarkGreen);
                    }
                    else
                    {
                        drawImage(canvas, SpotImages.PublicFree);
                    }
                }
                else
                {                
                    if (m_apInfo.getVerified())
                    {
                        drawImage(canvas, SpotImages.DarkGreen);
                    }
                    else
                    {
                        drawImage(canvas, SpotImages.LightGreen);
                    }
                }                
            }
        }
    }
    private void drawIconComponents(Canvas canvas)
    {
        // The call order sets the stacking: the lock badge paints over the main icon, and the
        // captive badge paints over both.
        drawMainIcon(canvas);
        drawLockedBadge(canvas);
        drawCaptiveBadge(canvas);
    }
    private void drawMainIcon(Canvas canvas)
    {
        // -1 marks that no icon was chosen; an affinity other than the three listed keeps it, and
        // then nothing is drawn unless the AP is OPN.
        int iconId = -1;
        WeFiApAffinity affinity = m_apInfo.getAffinity();
        switch(affinity)
        {
        case APA_HOME_OR_FRIEND:
            iconId = R.drawable.ic_list_residence;
            break;
        case APA_WORKPLACE:
            iconId = R.drawable.ic_list_office;
            break;
        case APA_NONE:
        {
            // An AP with no affinity uses its category's list icon, for example HOTEL gives
            // ic_list_hotel; an unlisted category falls back to NONE's wifi sign.
            CategoryImages images = CategoryImages.get(m_cat);
            iconId = images.getListDrawableId();
            break;
        }
        default:
            break;
        }
        // OPN has precedence over everything else
        if (m_apInfo.getIsOpn())
        {
            iconId = R.drawable.opn_image;
        }

        if (iconId != -1)
        {
            drawImage(canvas, iconId);
        }
    }
    private void drawCaptiveBadge(Canvas canvas)
    {
      if (m_isCp)
      {
          // An accept-terms portal gets its own badge; any other login type, null included, gets
          // the sign-in badge.
          if (m_loginType == WeFiLoginType.ACCEPT_TERMS)
          {
              drawImage(canvas, SpotImages.ACTerms);
          }
          else
          {
              drawImage(canvas, SpotImages.SignIn);
          }
      }
    }
    private void drawLockedBadge(Canvas canvas)
    {
        if (m_isLocked)
        {
            if (m_apInfo.getHasProfile())
            {
                // A profile exists, show the open lock
                drawImage(canvas, SpotImages.LockedOpen);
            }
            else
            {
                // No profile, show the closed lock
                drawImage(canvas, SpotImages.Locked);
            }
        }
    }

    private void drawOpen(Canvas canvas)
    {
        // Not a CP and unencrypted: open network
        drawImage(canvas, SpotImages.LightGreen);
    }
    private void drawINet(Canvas canvas)
    {
        // Verified internet access
        drawImage(canvas, SpotImages.DarkGreen);
    }
    private void drawImage(Canvas canvas, SpotImages image)
    {
        drawImage(canvas, image.getDrawableId());
    }
    private void drawImage(Canvas canvas, int drawableId)
    {
        // Loads the drawable from resources on every call and stretches it to the stored bounds
        // before painting.
        Resources res = m_context.getResources();
        Drawable drawable = res.getDrawable(drawableId);
        drawable.setBounds(m_left, m_top, m_right, m_bottom);
        drawable.draw(canvas);        
    }
    /**
     * Background and badge drawables used above, each constant wrapping one resource id.
     */
    private enum SpotImages
    {
        DarkGreen(R.drawable.ic_spot_image_green_dark_bkgr),
        LightGreen(R.drawable.ic_spot_image_green_light_bkgr),
        Red(R.drawable.red),
        PublicPaid(R.drawable.purple_base),
        PublicFree(R.drawable.blue_base),
        Locked(R.drawable.locked),
        LockedOpen(R.drawable.lock_open), 
        ACTerms(R.drawable.acceptterms), 
        SignIn(R.drawable.signin)
        ;
        
        private final int m_drawableId;
        
        SpotImages(int drawableId)
        {
            m_drawableId = drawableId;
        }
        int getDrawableId()
        {
            return m_drawableId;
        }
    }
}
