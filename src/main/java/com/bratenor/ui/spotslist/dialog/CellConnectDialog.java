/*
 * Shows a dialog for the active cellular network with its image, its home operator name, and
 * connect and cancel buttons. It reads state from the hosting SpotsActivity, so the context must
 * be that activity; otherwise the cast failure is rethrown as a ClassCastException naming the
 * context. onCreate fills the view and buttons before super.onCreate. onStart enables connect only
 * when cellular data is neither connected nor connecting.
 */
package com.bratenor.ui.spotslist.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.spotlist.R;
import com.bratenor.ui.spotslist.SpotsActivity;
import com.bratenor.ui.spotslist.view.CellImageView;

public class CellConnectDialog extends AlertDialog
{
	private View                                m_view;
	private Context                             m_context;
	
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	
	/**
	 * A null context throws IllegalArgumentException after super has already received it.
	 */
	public CellConnectDialog(Context context) throws IllegalArgumentException
	{
		super(context);
		if (null == context)
		{
			throw new IllegalArgumentException();
		}
		m_context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        // The view and buttons are set before super.onCreate because AlertDialog builds its layout
        // from them there.
        m_view = getLayoutInflater().inflate(R.layout.cell_connect_dialog, null);
        
        setView(m_view);
        setInverseBackgroundForced(true);
        
        setCellularData();     
        
        setTitle(R.string.CellularNetwork);
        setDialogButtons();
    
        super.onCreate(savedInstanceState);
    }
	@Override
    protected void onStart()
    {
        super.onStart();
        // Runs after super.onStart so the buttons exist when getButton is called.
        ValidateButtons();
    }
    
	private void ValidateButtons()
	{
		try
		{
			WeFiExtendedState state =((SpotsActivity)m_context).getState();
			// With no state yet, the error is logged and the connect button keeps its current
			// enabled state.
			if (state == null)
			{
				LOG.e("CellConnectDialog.ValidateButtons: state is null");
				return;
			}
			WeFiCellDataState cellDataState = state.getActiveCell().getCellDataState();
			// Example: a CONNECTING or CONNECTED state disables connect; any other state enables
			// it.
			boolean cellConnected = WeFiCellDataState.CONNECTED.equals(cellDataState) ||
								    WeFiCellDataState.CONNECTING.equals(cellDataState);
			getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!cellConnected);
		}
		catch(ClassCastException ce)
		{
			throw new ClassCastException(m_context.toString() + " failed cast to SpotsActivity");
		}
	}
	
	private void setCellularData()
	{
		try
		{
			// When the state is missing, the error is logged and the image and operator name are
			// left as the layout defines them.
			WeFiExtendedState state =((SpotsActivity)m_context).getState();
			if (state == null)
			{
				LOG.e("CellConnectDialog.setCellularData: state is null");
				return;
			}
			WeFiCellInfo cellInfo = state.getActiveCell();
	
			// Set the cellular image
			CellImageView cellImage = (CellImageView)(m_view.findViewById(R.id.cell_image));
			cellImage.setCellImage(cellInfo);
	
			// Set operator name
			TextView cellOperator = (TextView)(m_view.findViewById(R.id.cell_operator_name));
			String networkOperatorName = cellInfo.getHomeNetworkOperatorName();
			cellOperator.setText(networkOperatorName);
		}
		catch(ClassCastException ce)
		{
			throw new ClassCastException(m_context.toString() + " failed cast to SpotsActivity");
		}
	}
	
	private void setDialogButtons()
	{
		final Context context = getContext();
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.APInfoViewConnectBtn), new DialogInterface.OnClickListener(){

			// Connect only logs the request; the dialog closes through AlertDialog's default
			// button handling.
			public void onClick(DialogInterface dialog, int which) 
			{
				LOG.i("User asked us to connect to cellular");
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialogCancel), new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) 
			{
				dismiss();
			} 
		});
	}	
}
