/*
 * Stores one boolean, whether a clearable notification is shown, as the presence of an empty file
 * in the app's private GuiData directory, so the value survives process restarts. A lazily created
 * singleton resolves the file once from the shared app context. Reads check whether the file
 * exists, and writes create or delete it.
 */
package com.bratenor.ui.base;

import android.content.Context;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.io.File;
import java.io.IOException;

public class GuiTalker {

	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	private static GuiTalker m_unique;
	
	private File m_clearableNotificationIsShownFile;
	private static final String FILE_DIR = "GuiData";
	private static final String FILE_NAME = "clearableNotificationIsShown.bin";

	private GuiTalker(Context ctx)
	{
		setFile(ctx);
	}
	
	private void setFile(Context ctx)
	{
		if(m_clearableNotificationIsShownFile == null)
		{
			String path = ctx.getDir(FILE_DIR, Context.MODE_PRIVATE).getPath();
			String fileName = FILE_NAME;
			m_clearableNotificationIsShownFile = new File(path, fileName);
		}
	}
	
	/**
	 * Not synchronized, so two threads on the first call could each build an instance; both would
	 * point at the same file.
	 */
	public static GuiTalker getInstance()
	{
		if (m_unique == null) 
		{
			m_unique = new GuiTalker(SingleWeFiApp.getInstance().App());
			LOG.i("GuiTalker instance created");
		}
		return m_unique;
	}

	public boolean getClearableNotificationIsShown()
	{
		return m_clearableNotificationIsShownFile.exists();
	}

	public void setClearableNotificationIsShown(boolean val)
	{
		if(val)
		{
			if(!m_clearableNotificationIsShownFile.exists())
			try {
				m_clearableNotificationIsShownFile.createNewFile();
			} catch (IOException e) {
				// If creation fails, the error is reported and the flag keeps reading false.
				ErrorReportsMngr.errorReport(e);
			}
		}else
		{
			if(m_clearableNotificationIsShownFile.exists())
			{
				m_clearableNotificationIsShownFile.delete();
			}
		}
	}


}
