package com.bratenor.core.type;

/// Enum representing the item type of the connection picker.

public enum TConnPickerItemType {
	   /// Normal AP, that the connection state machine will try to connect to.
	   ITT_NORMAL_AP,
	   
	   ITT_UNLIKELY_AP,
	   
	   ITT_CELLULAR,
	   
	   /// Marker of the end of a round (of the application of the "connection picking rules" to the full set of visible APs).
	   ITT_ROUND_END,
	   
	   /// Marker of the end of connection options.
	   ITT_CONNECTION_OPTIONS_EXHAUSTED;
	   
};
