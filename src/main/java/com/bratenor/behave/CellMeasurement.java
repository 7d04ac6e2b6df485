/*
 * Keeps what one cellular connection recorded on top of the shared connection measurement: the
 * first technology and sub-technology seen, how many times the technology changed, a hotspot byte,
 * and per-sub-technology data kept in a map keyed by the sub-technology's int value. Create builds
 * the map before Initialize, because Initialize clears it. Technology-change events update the map
 * through a get-or-create lookup, and only the first event sets cellTech and cellSubTech. ToFile
 * and FromFile write and read the superclass fields first, then this class's fields in a fixed
 * order. ToHessian sends only map entries whose duration is positive.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TMobileHs;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wefi.cl.CellSession;
import wefi.cl.CellSubTechData;
import wefi.cl.CnrScan;
import wefi.cl.ConnSession;
import wefi.cl.WeFiHesConv;

// A measurement active during a single cell connection.
class CellMeasurement extends ConnMeasurement {
	public TCellTech cellTech;
	public TCellSubTech cellSubTech;

    /**
     * -1 means no technology event has arrived yet. The first OnCellTechChanged call raises it to
     * 0, and each later call adds one.
     */
    public int cellTechChanged;

    public TScreenState screenState;
	public byte mobileHs;

	// cellular technologies types and their parameters per sub technology seen during this single connection
	public HashMap<Integer, CellSubTechData> cellSubTechDataMap;

    private CnrScan nullAp;

    public static CellMeasurement Create()
    {
        CellMeasurement self = new CellMeasurement();

        self.Construct();
        // Construct has to run first. Initialize calls clear on cellSubTechDataMap, which is still
        // null until Construct creates it.
        self.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);

        return self;
    }

    private CellMeasurement()
    {
		cellTech = TCellTech.CTC_UNKNOWN;

		cellSubTech = TCellSubTech.CST_UNKNOWN;

        cellTechChanged = -1;

        screenState = TScreenState.SST_SCREEN_OFF;
    }

    public void Initialize(TVirtualSession virtualSession)
    {
        super.Initialize(virtualSession);

        // A virtual session keeps whatever mobileHs it already held. Only a non-virtual session
        // resets it to unknown.
        if ( virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION ) {
            mobileHs = (byte)TMobileHs.MH_UNKNOWN.FromEnumToInt();
        }

        cellTech = TCellTech.CTC_UNKNOWN;

        cellSubTech = TCellSubTech.CST_UNKNOWN;

        cellTechChanged = -1;

        cellSubTechDataMap.clear();

        screenState = TScreenState.SST_SCREEN_OFF;
    }

    public CellMeasurement Copy( CellMeasurement other )
    {
		cellTech = other.cellTech;

		cellSubTech = other.cellSubTech;

        cellTechChanged = other.cellTechChanged;

        mobileHs = other.mobileHs;

        screenState = other.screenState;

        // The map comes from BehaveUtils.CopyCellSubTechDataMap rather than being assigned from
        // other. Afterwards super.Copy fills in the inherited fields.
        cellSubTechDataMap = BehaveUtils.CopyCellSubTechDataMap( other.cellSubTechDataMap );

        super.Copy( other );
        return this;
    }

    // Convert to Hessian object
    public CellSession ToHessian()
    {
        CellSession hessianObj = new CellSession();
        ConnSession conn = hessianObj;
        super.ToHessian( conn );
        hessianObj.setCellTech( this.cellTech.FromEnumToInt() );
        hessianObj.setCellSubTech( this.cellSubTech.FromEnumToInt() );
        hessianObj.setCellTechChanged( this.cellTechChanged );
        hessianObj.setMobileHs( this.mobileHs );

        ArrayList<CellSubTechData> lst = CellSubTechDataListFromMap();
        // An empty map gives a null list, and AllocArray then returns null as well. If the map has
        // entries but none with a positive duration, the list is empty and the array has length 0.
        hessianObj.setCellSubTechDataList( WeFiHesConv.FromList( lst, AllocArray( lst ) ));

        return hessianObj;
    }

    private ArrayList<CellSubTechData> CellSubTechDataListFromMap()
    {
        int size = cellSubTechDataMap.size();
        ArrayList<CellSubTechData> cellSubTechDataList;

        if ( size == 0 ) {
            cellSubTechDataList = null;
        } else {
            cellSubTechDataList = new ArrayList<CellSubTechData>( size );

            WfHashMapIterator<Integer, CellSubTechData> iter = new
                    WfHashMapIterator<Integer, CellSubTechData>( cellSubTechDataMap );

            while ( iter.hasNext()) {
                Map.Entry<Integer, CellSubTechData> entry = iter.next();
                CellSubTechData data = entry.getValue();
                // Entries whose duration is still 0 or negative are left out. One example is a
                // sub-technology that only got a start signal and never had a duration copied in
                // by CopyResultsToCellSubTechDataMap.
                if ( data.getDuration() > 0 ) {
                    cellSubTechDataList.add( data );
                }
            }
        }
        return cellSubTechDataList;
    }

    // Load from a file stream
    public void FromFile( WfBinFileReader in, long localMinusServer ) throws IOException
    {
        super.FromFile( in, localMinusServer );

        // The read order must match ToFile exactly: the superclass fields, tech int32, sub-tech
        // int32, change count int32, mobileHs int8, then the map. The enum conversion happens
        // after every field is read. A bad value is rethrown as IOException, and by then the map
        // and counters are already overwritten.
        int cellTechInt = in.ReadInt32();
        int cellSubTechInt = in.ReadInt32();

        cellTechChanged = in.ReadInt32();
        mobileHs = in.ReadInt8();

        cellSubTechDataMap = BehaveUtils.ReadCellSubTechDataMap( in );

        try {
            cellTech = TCellTech.FromIntToEnum( cellTechInt );
			cellSubTech = TCellSubTech.FromIntToEnum( cellSubTechInt );
        } catch ( WfException e ) {
            throw new IOException( "Bad value in measurement file: " + e.toString() );
        }
    }

    // Store onto a file stream
    @Override
    public void ToFile( WfBinFileWriter out ) throws IOException
    {
        super.ToFile( out );

		out.WriteInt32( cellTech.FromEnumToInt() );
		out.WriteInt32( cellSubTech.FromEnumToInt() );

        out.WriteInt32( cellTechChanged );
        out.WriteInt8( mobileHs );

        BehaveUtils.WriteCellSubTechDataMap( out, cellSubTechDataMap );
    }


    private void Construct()
    {
        BuildNullAp();
        
        cellSubTechDataMap = new HashMap<Integer, CellSubTechData>();
    }

    private void BuildNullAp()
    {
        nullAp = new CnrScan();
        Bssid bssid = Bssid.FromString( "00:00:00:00:00:00" );
        nullAp.setBssid( WeFiHesConv.HessianValue( bssid ) );
        nullAp.setCnr( 0 );
    }

    public void OnCellTechChanged( final TCellTech newCellTech, final TCellSubTech newCellSubTech, final int newSignal )
    {
        synchronized (this) {
            // Only the first event sets the connection's technology. For example, three calls
            // leave cellTechChanged at 2, and cellTech and cellSubTech still hold the values from
            // the first call.
            if ( cellTechChanged == -1 ) {
                cellTech = newCellTech;
                cellSubTech = newCellSubTech;
            }

            cellTechChanged++;

            // The signal is cast to byte, so only its low 8 bits are kept.
            SetCellSubTechStartSignal( newCellSubTech, (byte)newSignal );
        }
    }

    public void SetCellSubTechStartSignal( final TCellSubTech cellSubTech, final byte signal )
    {
        CellSubTechData cellSubTechData = GetCellSubTechData( cellSubTech.FromEnumToInt() );

        // 0 counts as "no signal yet". The first non-zero start signal for a sub-technology stays,
        // and later ones are ignored.
        if ( cellSubTechData.getSignal() == 0 ) cellSubTechData.setSignal( signal );
    }

    /**
     * Returns the entry for this sub-technology value. If there is none, it creates a new entry,
     * tags it with the value, and stores it, so the caller never gets null.
     */
    private CellSubTechData GetCellSubTechData( final int cellSubTech )
    {
        Integer cellSubTechInt = new Integer( cellSubTech );
        CellSubTechData data = cellSubTechDataMap.get( cellSubTechInt );

        if ( data == null ) {
            data = new CellSubTechData();
            data.setCellSubTech( cellSubTech );
            cellSubTechDataMap.put( cellSubTechInt, data );
        }
        return data;
    }


    private static CellSubTechData[] AllocArray( ArrayList<CellSubTechData> lst )
    {
        return (( lst == null ) ? null : new CellSubTechData[ lst.size() ] );
    }

}
