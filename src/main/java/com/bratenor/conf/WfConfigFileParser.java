/*
 * Loads a text config file into an existing tree of config nodes, found by path in the map passed
 * to Create. Parse reads the file line by line. The first non-empty line must be a bracketed
 * header equal to the root path. Each later header creates a child under the node of its parent
 * path, and each "name = T/value" line is written to the node of the most recent header. IsHeader,
 * GetParent and IsValue hand their findings back through member fields (header path, key name,
 * value name, type, data), which Parse and AddValue read right after each call. Most errors go
 * through LogErrorAndThrow, which appends the line number counted by GetNextLine and throws
 * WfException.
 */
package com.bratenor.conf;

import com.bratenor.file.WfTextFileReader;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.HashMap;

class WfConfigFileParser implements WfUnknownItf
{
   /*-----------------------------------  Public Interface --------------------------------------*/

   static public WfConfigFileParser Create(WfTextFileReader file,String path,HashMap<WfStringAdapter,WfConfigKeyItf> nodes)
   {
      // Only builds the parser; nothing is read until Parse is called, and the nodes map must
      // already hold an entry for path or Parse fails at the first header.
      WfConfigFileParser self = new WfConfigFileParser(file,path,nodes);
      return self;
   }
    

   /**
    * parses the infile and updates the WfConfig tree. 
    * The parser is a simple state machine; the parsing is done line by line.
    * 
    * @throws IOException 
    * @throws WfException 
    */
   public void Parse() throws IOException,WfException
   {
      // Parsing runs in two phases: the first loop accepts only the root header, and the second
      // handles everything after it; gotFirstHeader tells them apart when the file ends before any
      // header.
      String err;
      String line;
      boolean gotFirstHeader = false;
      // look for first header
      for(;;)
      {
         line = GetNextLine();
         if (line == null) /* and no data is found yet */
            break;
         else
         {
            int lngt = line.length();
            if (lngt == 0)
               continue; // empty line. Don't try to understand
            // IsHeader also stores the bracketed path in mCurrentHeader and throws if that path
            // does not begin with mPath, so a foreign section fails inside IsHeader rather than at
            // the comparison below.
            boolean IsHeader = IsHeader(line);
            if (IsHeader)
            {
               // The first header must equal the root path exactly; with mPath "/app", a first
               // header [/app/net] is rejected, so values that come before any sub-header belong
               // to the root node.
               if (mCurrentHeader.compareTo(mPath) == 0)
               {
                  // mLastConfigKey receives every following value line until the next header
                  // replaces it.
                  mLastConfigKey = GetNodeByString(mPath);
                  if (mLastConfigKey == null)
                  {
                     err = "Internal error: It is expected that data tree will contain the supplier path upon creation; got null instead";
                     if (WfLog.mLevel >= 1)
                        WfLog.Err(module, err);
                     throw new WfException(err);
                  }
                  gotFirstHeader = true;
                  break;
               }
               else
               {
                  StringBuilder sb=new StringBuilder();
                  sb.append("Got illegal header ... it is expected that the first header will match against expected path [");
                  sb.append(mPath);
                  sb.append("]");
                  LogErrorAndThrow(sb);
               }
            }
            else
            {
               // A value line before the first header, or a line of only whitespace, ends here
               // without being logged; IsHeader skips plain spaces only, so a line starting with a
               // tab is never a header.
               err = "First line in not a valid header file";
               throw new WfException(err);
            }
         }
      }
      if (gotFirstHeader)
      {
         // proceed parsing the rest of the file
         for(;;)
         {
            line = GetNextLine();
            if (line == null) /* meanning: end of file */
               break;
            else 
            {
               int lngt = line.length();
               if (lngt == 0)
                  continue; // empty line. Don't try to understand
               // a header?
               if (IsHeader(line))
               {
                  // GetParent splits the header at its last slash: "/app/net/tcp" gives parent
                  // "/app/net" and sets mCurrentKeyName to "tcp". A repeated root header such as
                  // [/app] returns null.
                  String parentPath = GetParent(mCurrentHeader);
                  if (parentPath == null)
                  {
                     StringBuilder sb=new StringBuilder();
                     sb.append("invalid header observed ");
                     sb.append(mCurrentHeader);
                     // LogErrorAndThrow always throws; there is no else here, so that throw is
                     // what stops a null parentPath before the lookup below.
                     LogErrorAndThrow(sb);
                  }
                  // parent node must exist in nodes list
                  WfStringAdapter adpt = WfStringAdapter.Create(parentPath);
                  WfConfigKeyItf node = mNodes.get(adpt);
                  if (node == null)
                  {
                     StringBuilder sb=new StringBuilder();
                     sb.append("Illegal key. no parent path exists on tree");
                     LogErrorAndThrow(sb);
                  }
                  else
                  {
                     // The parent is opened around CreateSub and closed in finally, so it is
                     // closed even when CreateSub throws; the new node becomes the target for the
                     // value lines that follow.
                     node.Open();
                     try {
                        mLastConfigKey = node.CreateSub(mCurrentKeyName);
                     } finally {
                        node.Close();
                     }
                  }
               }
               else // not a header. a key?
                  // a value
                  if (IsValue(line) && !mEmptyLine)
                     AddValue();
                             else if (mEmptyLine)
                     mEmptyLine = false;
                  else
                  {
                     // Reached when IsValue returned false. A whitespace-only line instead returns
                     // true with mEmptyLine set, and the branch above clears that flag so it never
                     // carries over to the next line.
                     StringBuilder sb=new StringBuilder();
                     sb.append("Illegal config file entry: not a header neither a valid value.");
                     LogErrorAndThrow(sb);
                  }
            }
         }
      }
      else
      {
         // Reached for an empty file or one holding only zero-length lines; this message carries
         // no line number.
         err = "no appropriate header was found on input file";
         if (WfLog.mLevel >= 1)
            WfLog.Err(module, err);
         throw new WfException(err);
      }
   }
   


   /*------------------------------ Private Methods Section -----------------------------*/
   private WfConfigFileParser(WfTextFileReader file,String path,HashMap<WfStringAdapter,WfConfigKeyItf> nodes)
   {
      mNodes = nodes;
      mFile = file;
      mPath = path;
   }
    

   /**
    * Writes the last parsed name and value into mLastConfigKey. Close runs only if Open succeeded.
    * A number outside the type's range makes parseInt or parseLong throw NumberFormatException,
    * which is reported as a WfException with line info.
    */
   private void AddValue() throws WfException
   {
      boolean isOpen = false;
      try {
         mLastConfigKey.Open();
         isOpen = true;
         // mCurrentType, mCurrentValueName and mCurrentValueData are the values IsValue just
         // parsed from this line; a string value is stored exactly as it stood between the quotes.
         switch (mCurrentType)
         {
            case CVT_INT32:
            {
               // parseInt accepts a leading minus sign, so I/-5 works, while I/5.0 or I/0x10 raise
               // NumberFormatException.
               int val = Integer.parseInt(mCurrentValueData);
               mLastConfigKey.SetInt32(mCurrentValueName,val);
               break;
            }
            case CVT_INT64:
            {
               long val = Long.parseLong(mCurrentValueData);
               mLastConfigKey.SetInt64(mCurrentValueName,val);
               break;
            }
            case CVT_STRING:
            {
               String val = mCurrentValueData;
               mLastConfigKey.SetString(mCurrentValueName,val);
               break;
            }
         }
      } catch (WfException e) {
         // A WfException from the node is reduced to its text and rethrown with the line number
         // appended.
         StringBuilder sb=new StringBuilder();
         sb.append(e.toString());
         LogErrorAndThrow(sb);
      } catch (NumberFormatException e) {
         StringBuilder sb=new StringBuilder();
         sb.append("Illegal numeric value: ");
         sb.append(mCurrentValueData);
         LogErrorAndThrow(sb);
      } finally {
         if (isOpen)
            mLastConfigKey.Close();
      }
   }

   /**
    * Scans from the end down to index mPath.length() only, so no slash inside mPath can split the
    * header. With mPath "/app", "/app/x" gives parent "/app" and key "x", while "/appx" gives
    * null. It also sets mCurrentKeyName.
    */
   private String GetParent(String header) 
   {
      String parentPath = null;
      int headerLen = header.length();
      int pathLen = mPath.length();
      for(int i=headerLen-1;i>=pathLen;i--)
      {
         char c = header.charAt(i);
         if (c == '/')
         {
            parentPath = header.substring(0,i);
            mCurrentKeyName = header.substring(i+1);
            break;
         }
      }
      return parentPath;
   }
    

   /**
    * Matches lines of the form name = T/value, where T is I, L or S, string values are
    * double-quoted, and whitespace may surround each token. A match fills mCurrentValueName,
    * mCurrentType and mCurrentValueData. Example: "port = I/8080" gives name "port", type INT32
    * and data "8080".
    */
   private boolean IsValue(String line) 
   {
      final int STAGE_INIT       = 0;
      final int STAGE_IN_NAME    = 1;
      final int STAGE_NAME_END   = 2;
      final int STAGE_AFTER_EQ   = 3;
      final int STAGE_BEFORE_VAL = 4;
      final int STAGE_BEFORE_VAL2= 5;
      final int STAGE_IN_VALUE0  = 6;
      final int STAGE_IN_VALUE1  = 7;
      final int STAGE_AFTER_VAL  = 8;

      boolean result;
      boolean derr = false;
      int stage = STAGE_INIT;
      int lngt = line.length();
      int leftIdx = -1,RightIdx;
      int i;
      // The loop stops at the first derr, leaving the stage at the point of failure; the checks
      // after the loop then yield false.
      for(i=0;!derr && i<lngt;i++)
      {
         char c = line.charAt(i);
         switch(stage)
         {
            case STAGE_INIT: // waitting for value name
               // Any non-whitespace character, '=' included, starts the name, and the name runs to
               // the next whitespace or '='.
               if (Character.isWhitespace(c) == false)
               {
                  leftIdx = i;
                  stage = STAGE_IN_NAME;
                  break;
               }
               if (c != '=') // char was whitespace not '='
                  break;
               else
               {
                  derr = true;
                  break;
               }
            case STAGE_IN_NAME: // waitting for after equal sign
               // A name ended directly by '=' skips STAGE_NAME_END; "a=I/1" stores name "a" when
               // the '=' is reached.
               if (Character.isWhitespace(c) || c== '=')
               {
                  RightIdx=i;
                  mCurrentValueName = line.substring(leftIdx,RightIdx);
                  if (c == '=')
                     stage = STAGE_AFTER_EQ;
                  else
                     stage = STAGE_NAME_END;
                  break;   
               }
               break;
            case STAGE_NAME_END: // after name waitting for equal sign
               if (c == '=')
               {
                  stage = STAGE_AFTER_EQ;
                  break;
               }
               if (Character.isWhitespace(c) == false)
                  derr = true;
               break;
            case STAGE_AFTER_EQ: // value type id expected
               if (Character.isWhitespace(c) == false)
               {
                  if (SetCurrentType(c))
                     stage = STAGE_BEFORE_VAL;
                  else
                     derr = true;
               }
               break;
            case STAGE_BEFORE_VAL: // slash is expected
               if (c == '/')
                  stage = STAGE_BEFORE_VAL2;
               else
                  if (Character.isWhitespace(c) == false)
                     derr = true;
               break;
            case STAGE_BEFORE_VAL2: // beginning of value or quote are expected
			if (Character.isWhitespace(c) == false)
			{
				// A string must open with a quote, and leftIdx skips past it; other types start at
				// their first non-blank character.
				if (mCurrentType == TConfigValueType.CVT_STRING)
				{
					if (c != '"')
						derr = true;
					else
					{
						stage = STAGE_IN_VALUE1;
						leftIdx = i + 1;
					}
				}
				else
				{
					stage = STAGE_IN_VALUE0;
					leftIdx = i;
				}
			}
			break;
            case STAGE_IN_VALUE0: // in non string value
               // A numeric value ends at whitespace, and any non-whitespace after it fails in
               // STAGE_AFTER_VAL, so "I/80 80" is rejected.
               if (Character.isWhitespace(c))
               {
                  RightIdx=i;
                  mCurrentValueData = line.substring(leftIdx,RightIdx);
                  stage = STAGE_AFTER_VAL;
               }
               break;
            case STAGE_IN_VALUE1: // in string value
				// The first quote closes the string, so a value cannot contain a quote; S/"" gives
				// an empty string because leftIdx already equals i.
				if (c == '"')
				{
					RightIdx = i;
					mCurrentValueData = line.substring(leftIdx, RightIdx);
					stage = STAGE_AFTER_VAL;
				}
				break;
            case STAGE_AFTER_VAL:
               if (Character.isWhitespace(c) == false)
                  derr = true;
               break;
            default:
               if (WfLog.mLevel >= 1)
                  WfLog.Err(module,"IsValue: Unknown parse state");
               return false;
            }
      }
      // The stage stays STAGE_INIT only when every character was whitespace, since any other
      // character moves to STAGE_IN_NAME.
      if (stage == STAGE_INIT) // empty line
      {
         mEmptyLine = true;
         result = true;
      }
      else
         if (stage == STAGE_IN_VALUE0) // after NON string value
         {
            // A numeric value that runs to the end of the line is cut here, with i equal to the
            // line length.
            RightIdx=i;
            mCurrentValueData = line.substring(leftIdx,RightIdx);
            result = true;
         }
         else
            if (!derr && stage == STAGE_AFTER_VAL) // after string value or non string value
               result = true;
            else
               result = false;
      // Lines that stop early, such as "port = I" or an unterminated string, end in another stage
      // and give false.
      return result;
   }

   private boolean SetCurrentType(char c) 
   {
      switch(c){
      case 'I':
         mCurrentType = TConfigValueType.CVT_INT32;
         break;
      case 'L':
         mCurrentType = TConfigValueType.CVT_INT64;
         break;
      case 'S':
         mCurrentType = TConfigValueType.CVT_STRING;
         break;
      default:
         return false;
      }
      return true;
   }

   /**
    * A line is a header when, ignoring plain spaces at both ends, it starts with '[' and ends with
    * ']'. The inner text is not trimmed, so "[ /app ]" yields " /app " and then fails the prefix
    * test. The prefix test is a string match, so "/application" passes it for mPath "/app".
    */
   private boolean IsHeader(String line) throws WfException 
   {
      int lngt = line.length();
      int i,leftIdx = -1,RightIdx = -1;

      boolean result = false;
      for(i = 0; i < lngt; i++)
      {
         char c = line.charAt(i);
         if (c == ' ')
            continue;
         if (c == '[')
         {
            leftIdx = i;
            break;
         }
         return false;
      }
      // Scans back only to just after '['; for a line made only of spaces leftIdx stays -1 and the
      // result is false, and a lone "[" also gives false.
      for(i = lngt-1; i > leftIdx; i--)
      {
         char c = line.charAt(i);
         if (c == ' ')
            continue;
         if (c == ']')
         {
            RightIdx = i;
            String path = line.substring(leftIdx+1,RightIdx);
            boolean isSubPath = path.startsWith(mPath);
            if (!isSubPath)
            {
               StringBuilder sb = new StringBuilder();
               sb.append("Got illegal path: ");
               sb.append(mPath);
               LogErrorAndThrow(sb);
            }
            mCurrentHeader = path;
            result = true;
         }
         break; // either way, break from here;
      }
      return result;
   }

   private WfConfigKeyItf GetNodeByString(String fullPath)
   {
      WfStringAdapter adpt = WfStringAdapter.Create(fullPath);
      return mNodes.get(adpt);
   }

   private String GetNextLine() throws IOException
   {
      // Incremented before each read, so mCurrentLine is the 1-based number of the line just
      // returned.
      mCurrentLine++;
      return mFile.ReadLine(); // delegate to file service
   }

   private void AppendLineInfo(StringBuilder sb) 
   {
      sb.append(" line: ");
      sb.append (mCurrentLine);
   }

   /**
    * Always throws, so callers need no return after calling it.
    */
   private void LogErrorAndThrow(StringBuilder sb) throws WfException
   {
      AppendLineInfo(sb);
      String err = sb.toString();
      if (WfLog.mLevel >= 1)
         WfLog.Err(module, err);
      throw new WfException(err);
   }
   /*---------------------------- Members Section ------------------------------*/
   private HashMap<WfStringAdapter,WfConfigKeyItf> mNodes;
   private WfTextFileReader         mFile;
   /**
    * Root path: the first header must equal it and every header must begin with it.
    */
   private String             mPath;
   private int                mCurrentLine;
   /**
    * Set by IsHeader on success and read by Parse and GetParent.
    */
   private String             mCurrentHeader;
   /**
    * Set by SetCurrentType from the type letter; AddValue switches on it.
    */
   private TConfigValueType   mCurrentType = TConfigValueType.CVT_INT32;
   private String             mCurrentValueData; // if it is string, than in string notation. Otherwise - the numeric value in text form
   /**
    * Last segment of a sub-header, set by GetParent and passed to CreateSub.
    */
   private String             mCurrentKeyName;
   private String             mCurrentValueName; 
   private WfConfigKeyItf           mLastConfigKey;   /* each header (read from the file) is associated with a specific node */
   /**
    * Set by IsValue for a whitespace-only line and cleared by Parse when it skips that line.
    */
   private boolean            mEmptyLine; // curr line is empty
   private static String module = "WfConfig";

}
