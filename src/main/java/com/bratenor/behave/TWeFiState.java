/*
 * Converts states to integer codes equal to the ordinal, from EIdle 0 to EInternetFoundOnWimax 4.
 * Any other code raises WfException, so reordering the constants changes the codes.
 */
package com.bratenor.behave;

import com.bratenor.xcpt.WfException;

public enum TWeFiState
{
   EIdle,
   ELookingForConnection,
   EInternetFoundOnWiFi,
   EInternetFoundOnCell,
   EInternetFoundOnWimax;

   public static TWeFiState FromIntToEnum(int aInt) throws WfException
   {
       for (TWeFiState c : TWeFiState.values())
       {
           if (c.FromEnumToInt() == aInt)
           {  
              return c;
           }
       }
       throw new WfException("Illegal TWeFiState: "+aInt);
   }
   public int FromEnumToInt(){return 1*ordinal();}

}
