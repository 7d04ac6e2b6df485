/*
 * Finds replacement artwork in files on external storage. A static initializer creates an images
 * directory there and keeps its path. Each Image constant carries a base file name, and a lookup
 * tries the supported extensions in order and uses the first file that exists. The single and
 * varargs getDrawable, getBitmap and getImagePath variants all go through customImagePath, so a
 * missing file gives a null path for that image.
 */
package com.bratenor.ui.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;

public abstract class CustomImages 
{
	private static String s_imagesPath;
	
	/**
	 * Tried in this order, so when several files share a base name, .png wins over .gif and .gif
	 * over .jpg.
	 */
	private static final String[] s_supportedTypes= 
	{	
		".png",
		 ".gif",
	     ".jpg"
	};	
	
	/**
	 * Runs once, on first use of the class. Each mkdir creates a single level, which is why the
	 * parent directory is made before the images subdirectory. The trailing slash lets base names
	 * be appended directly.
	 */
	static
	{
		File externalStorage = Environment.getExternalStorageDirectory();
		
		s_imagesPath = externalStorage.getPath() + "/wefi";
		File wefiPath = new File(s_imagesPath);
		if(!wefiPath.exists()) wefiPath.mkdir();

		s_imagesPath+= "/images";
		File imagesDirectory = new File(s_imagesPath);
		if(!imagesDirectory.exists()) imagesDirectory.mkdir();
		
		s_imagesPath+="/";
	}
	
	
	public enum Image
	{
		MENU_SETTINGS("settings_menu_item"),
		MENU_NETWORKS("networks_menu_item"),
		MENU_REFRESH("refresh_menu_item"),
		MENU_ACCOUNTS("acounts_menu_item"), 
		MENU_FEEDBACK("feedback_menu_item"),
		MENU_TUTORIAL("tutorial_menu_item"),
		MENU_RESETSCOREBOARD("resetscoreboard_menu_item"),
		MENU_ABOUT("about_menu_item"),
		MENU_QUIT("quit_menu_item"),
		UGM_PUBLIC("ugm_public"),
		UGM_HOME("ugm_residence"),
		UGM_OFFICE("ugm_office"),
		WEFI_BUTTON_ENABLED("wefi_button_enabled"),
		WEFI_BUTTON_DISABLED("wefi_button_disabled"),
		WEFI_BUTTON_PRESSED("wefi_button_pressed"),
		UGM_PUBLIC_BUTTON_ENABLED("ugm_public_button_enabled"),
		UGM_PUBLIC_BUTTON_DISABLED("ugm_public_button_disabled"),
		UGM_PUBLIC_BUTTON_PRESSED("ugm_public_button_pressed"),
		UGM_HOME_BUTTON_ENABLED("ugm_residence_button_enabled"),
		UGM_HOME_BUTTON_DISABLED("ugm_residence_button_disabled"),
		UGM_HOME_BUTTON_PRESSED("ugm_residence_button_pressed"),
		UGM_OFFICE_BUTTON_ENABLED("ugm_office_button_enabled"),
		UGM_OFFICE_BUTTON_DISABLED("ugm_office_button_disabled"),
		UGM_OFFICE_BUTTON_PRESSED("ugm_office_button_pressed"),
		TUTORIAL_PAGE_1("tutorial_first_page"),
		TUTORIAL_PAGE_2("tutorial_second_page"),
		TUTORIAL_PAGE_3("tutorial_third_page"),
		TUTORIAL_PAGE_4("tutorial_fourth_page"),
		TUTORIAL_PAGE_5("tutorial_fifth_page"),
		TUTORIAL_PAGE_6("tutorial_sixth_page");
		
		private final String m_fileName;

		private Image(String fileName)
		{
			m_fileName = fileName;
		}
	}
	
	public static Drawable getDrawable(Image image)
	{
		// The path may be null when no file matches; customizeButton treats a null drawable as "no
		// custom image".
		return Drawable.createFromPath(customImagePath(image.m_fileName));
	}
	
	public static Drawable[] getDrawable(Image ... images)
	{
		// Results keep argument order, so index i always corresponds to images[i].
		Drawable[] retImages = new Drawable[images.length];
		
		for(int i=0; i< images.length; i++)
		{
			retImages[i] = Drawable.createFromPath(customImagePath(images[i].m_fileName));
		}
		return retImages;
	}
	
	
	public static Bitmap getBitmap(Image image)
	{
		return BitmapFactory.decodeFile(customImagePath(image.m_fileName));
	}
	
	public static Bitmap[] getBitmap(Image ... images)
	{
		Bitmap[] retImages = new Bitmap[images.length];
		
		for(int i=0; i< images.length; i++)
		{
			retImages[i] = BitmapFactory.decodeFile(customImagePath(images[i].m_fileName));
		}
		return retImages;
	}
	
	public static String getImagePath(Image image)
	{
		return customImagePath(image.m_fileName);
	}
	
	public static String[] getImagePath(Image ... images)
	{
		String[] retImages = new String[images.length];
		
		for(int i=0; i< images.length; i++)
		{
			retImages[i] = customImagePath(images[i].m_fileName);
		}
		return retImages;
	}
	
	private static String customImagePath(String imageFileName)
	{
		// Example: base name settings_menu_item is tried as settings_menu_item.png, then .gif,
		// then .jpg inside the images directory.
		String imagePath = s_imagesPath + imageFileName;
		
		for(String type : s_supportedTypes)
		{
			File customImage = new File(imagePath + type);
			if(customImage.exists())
			{
				imagePath += type;
				return imagePath;
			}
		}
	
		// No file exists with any supported extension; callers receive this null through the
		// public getters.
		return null;
	}
}
