/*
 * Tracks the device's saved Wi-Fi configurations as sets of WeFiApProfile and reports which were
 * added or removed between calls. init first builds a baseline, either from a snapshot file with
 * one JSON line per profile in the app's home directory or, if there is no file, from the current
 * list. While the persisted flag in EnginePrefs is unset, init reports every current profile as
 * pre-existing. After that, getChangedProfiles compares each new list against the shared baseline
 * m_latestProfs, marks added and removed profiles, rewrites the snapshot when anything changed and
 * makes the new set the baseline. onProfileRemovedByWeFi flags a tracked profile in that same
 * baseline.
 */
package com.bratenor.engine;

import android.net.wifi.WifiConfiguration;

import com.bratenor.base.BaseUtil;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.TextUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.Logger;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.GsonConvert;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiProfileChange;
import com.bratenor.sdk.common.WeFiProfileCreator;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProfilesTracker {
	protected static LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.Engine);

	private WiFiCommands m_wifiCmds = null;
	/**
	 * Baseline that the next list is compared with. It is null when none could be built, for
	 * example because Wi-Fi was off or the list was null at load time.
	 */
	private HashSet<WeFiApProfile> m_latestProfs = null;
	/**
	 * Holds one JSON-serialized profile per line, is read once at init and is rewritten whole only
	 * when a change is detected.
	 */
	private File m_profSnapshot;
	/**
	 * Set at the end of init; until then getChangedProfiles returns null without touching the
	 * baseline.
	 */
	private boolean m_initDone = false;
	/**
	 * Mirrors the persisted flag, so the pre-existing report is produced at most once across
	 * restarts.
	 */
	private boolean m_preExistingCheckDone;

	public ProfilesTracker(WiFiCommands wifiCmds) {
		m_wifiCmds = wifiCmds;
		m_profSnapshot = new File(SingleWeFiApp.getInstance().getHomeDir(),
				"profilesSnapshot.txt");
		m_preExistingCheckDone = EnginePrefs.getInstance()
				.getPreExistingProfilesCheckDone();
		LOG.d("ProfilesTracker pre existing check ", m_preExistingCheckDone);
	}

	/**
	 * Must run before getChangedProfiles. The snapshot is loaded first so m_latestProfs holds the
	 * last known set, then the current profiles are converted. The one-time pre-existing array is
	 * returned if there is one; otherwise the method falls back to getChangedProfiles, and null
	 * means there is nothing to report.
	 */
	public WeFiApProfile[] init(List<WifiConfiguration> wifiConfList) {
		loadProfilesSnapshot(wifiConfList);
		HashSet<WeFiApProfile> currentProfs = convertToWeFiApProfile(wifiConfList);
		WeFiApProfile[] initialProfs = getPreExistingProfiles(currentProfs);
		if (initialProfs == null) {
			initialProfs = getChangedProfiles(wifiConfList);
		}
		m_initDone = true;
		return initialProfs;
	}

	/**
	 * Returns every current profile marked PROFILE_CREATED by PROFILE_PRE_EXISTING, only while the
	 * check flag is unset and the set is non-null. The flag is stored even for an empty set, so
	 * profiles added later are never reported as pre-existing. Returns null for an empty set and
	 * whenever the check was already done.
	 */
	private WeFiApProfile[] getPreExistingProfiles(
			HashSet<WeFiApProfile> currentProfs) {
		WeFiApProfile[] initialProfs = null;
		if (!m_preExistingCheckDone && currentProfs != null) {
			int numOfProfiles = currentProfs.size();
			if (numOfProfiles > 0) {
				LOG.d("ProfilesTracker found ", numOfProfiles, " pre-existing profiles");
				initialProfs = new WeFiApProfile[currentProfs.size()];
				int count = 0;
				for (WeFiApProfile p : currentProfs) {
					p.setChange(WeFiProfileChange.PROFILE_CREATED);
					p.setCreator(WeFiProfileCreator.PROFILE_PRE_EXISTING);
					initialProfs[count] = p;
					count++;
				}
			}
			EnginePrefs.getInstance().setPreExistingProfilesCheckDone();
			m_preExistingCheckDone = true;
		}
		return initialProfs;
	}

	/**
	 * Returns added profiles first, then removed ones, or null if nothing changed, init has not
	 * finished or Wi-Fi is off. Example: baseline {A,B} and current {B,C} give [C created, A
	 * removed]. Whenever the check runs, the current set becomes the new baseline, even when
	 * nothing changed.
	 */
	public WeFiApProfile[] getChangedProfiles(List<WifiConfiguration> wifiConfList) {
		WeFiApProfile[] profs = null;
		if (m_initDone && m_wifiCmds.isOn()) {
			HashSet<WeFiApProfile> currProfs = convertToWeFiApProfile(wifiConfList);
			if (currProfs != null) {
				ArrayList<WeFiApProfile> addedProfs = getDiffs(currProfs,
						m_latestProfs, WeFiProfileChange.PROFILE_CREATED);
				ArrayList<WeFiApProfile> removedProfs = getDiffs(
						m_latestProfs, currProfs,
						WeFiProfileChange.PROFILE_REMOVED);
				if (addedProfs.size() + removedProfs.size() > 0) {
					profs = new WeFiApProfile[addedProfs.size() + removedProfs.size()];
					int count = 0;
					for (WeFiApProfile p : addedProfs) {
						profs[count] = p;
						count++;
					}
					for (WeFiApProfile p : removedProfs) {
						profs[count] = p;
						count++;
					}

					// The snapshot is written only on change, and after a restart
					// loadProfilesSnapshot uses it as the baseline.
					saveProfilesSnapshot(currProfs);

				}
			}

			if (Logger.isLevelAllowed(LogSection.Engine, 3)) {
				StringBuilder sb = getProfilesDiffLog(currProfs);
				LOG.d(sb.toString());

			}

			// More than five changes in one call is sent as a developer error report with both
			// sets attached; the result is still returned as is.
			if (profs != null && profs.length > 5) {
				StringBuilder sb = getProfilesDiffLog(currProfs);
				ErrorReportsMngr.developerForcedError(new Exception("Profiles tracker exception"), sb);
			}
			
			// With no baseline, getDiffs found nothing, so the one-time pre-existing report takes
			// over; it yields null once the check flag is set.
			if (m_latestProfs == null) {
				 profs = getPreExistingProfiles(currProfs);
			}
			
			// Becomes null when the list was null, which sends the next call through the branch
			// above.
			m_latestProfs = currProfs;
		}

		return profs;
	}

	private StringBuilder getProfilesDiffLog(HashSet<WeFiApProfile> currProfs) {
		StringBuilder sb = new StringBuilder();
		sb.append("ProfilesTracker currProfs ").append(currProfs).append(". ");
		sb.append("m_latest ").append(m_latestProfs);
		return sb;
	}

	/**
	 * If reading fails midway, the profiles read so far stay as the baseline. Without a file, the
	 * baseline is null when the list is null or Wi-Fi is off.
	 */
	private void loadProfilesSnapshot(List<WifiConfiguration> wifiConfList) {
		if (m_profSnapshot.exists()) {
			m_latestProfs = new HashSet<WeFiApProfile>();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(m_profSnapshot);
				BufferedReader buffReader = new BufferedReader(
						new InputStreamReader(fis));
				String line;
				while ((line = buffReader.readLine()) != null) {
					line = line.trim();
					WeFiApProfile prof = new WeFiApProfile();
					GsonConvert.readFromJson(line, prof);
					LOG.d("ProfilesTracker loading snapshot ", prof);
					m_latestProfs.add(prof);
				}
				// Closing the reader also closes fis; the second close in finally is then a no-op
				// for a FileInputStream.
				buffReader.close();
				fis.close();
			} catch (Exception e) {
				LOG.e("ProfilesTracker error reading profile snapshot ", e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						LOG.e("ProfilesTracker error closing profile snapshot ", e);
					}
				}
			}
		} else {
			m_latestProfs = convertToWeFiApProfile(wifiConfList);
		}
	}

	/**
	 * FileOutputStream without append truncates, so each save replaces the previous snapshot. IO
	 * failures are only logged.
	 */
	private void saveProfilesSnapshot(HashSet<WeFiApProfile> currProfs) {
		try {
			FileOutputStream fos = new FileOutputStream(m_profSnapshot);
			OutputStreamWriter profsSnapshotWriter = new OutputStreamWriter(
					fos);
			for (WeFiApProfile prof : currProfs) {
				String profJson = BaseUtil.buildStr(
						GsonConvert.writeToJson(prof), "\n");
				profsSnapshotWriter.append(profJson);
				LOG.v("ProfilesTracker adding profile to snapshot ", prof);
			}

			profsSnapshotWriter.flush();
			profsSnapshotWriter.close();
			fos.close();
		} catch (IOException e) {
			LOG.e("ProfilesTracker error writing to wefi profile snapshot ", e);
		}
	}

	/**
	 * Returns the members of base that are absent from toComp and stamps each with change, which
	 * mutates the profile objects themselves. An empty list is returned when either set is null,
	 * so a missing baseline reports no changes instead of everything.
	 */
	private ArrayList<WeFiApProfile> getDiffs(
			HashSet<WeFiApProfile> base,
			HashSet<WeFiApProfile> toComp, WeFiProfileChange change) {
		ArrayList<WeFiApProfile> changedProfs = new ArrayList<WeFiApProfile>();
		if (base != null && toComp != null) {
			for (WeFiApProfile prof : base) {
				if (!toComp.contains(prof)) {
					prof.setChange(change);
					changedProfs.add(prof);
				}
			}
		}
		
		if (changedProfs.size() > 0) {
			LOG.d("ProfilesTracker ", change, " -> ",
					changedProfs);
		}

		return changedProfs;
	}

	/**
	 * Returns null when the list is null or Wi-Fi is off. Configurations that cannot be converted
	 * are dropped, and equal profiles collapse into one set entry.
	 */
	private HashSet<WeFiApProfile> convertToWeFiApProfile(List<WifiConfiguration> wifiConfList) {
		HashSet<WeFiApProfile> currProfs = null;
		if (wifiConfList != null && m_wifiCmds.isOn()) {
			currProfs = new HashSet<WeFiApProfile>();
			for (WifiConfiguration wConf : wifiConfList) {
				WeFiApProfile prof = createProfileFromWiFiConf(wConf);
				if (prof != null) {
					currProfs.add(prof);
				}
			}

		}

		return currProfs;
	}

	/**
	 * Returns null for a configuration without SSID. Any throwable after construction is reported,
	 * and the profile built so far is still returned, possibly without a creator.
	 */
	private WeFiApProfile createProfileFromWiFiConf(WifiConfiguration wConf) {
		WeFiApProfile retVal = null;
		if (wConf.SSID == null) {
			LOG.w("ProfilesTracker Cannot create ApProfile: ", wConf);
		} else {

			try {
				retVal = new WeFiApProfile();
				retVal.setSsid(TextUtil.removeDoubleQuotes(wConf.SSID));
				TEncMode encMode = m_wifiCmds.getWifiConfigurationEncMode(wConf);
				retVal.setEncType(CrossConversion.fromTEncMode(encMode));
				TProfileStatus profStat = m_wifiCmds.getProfileStatus(wConf);
				WeFiProfileCreator profCreator;
				// "No profile" and undetermined statuses both map to UNKNOWN; only a definite
				// answer yields WEFI_PUBLIC or FOREIGN.
				switch (profStat) {
				case PFS_UNKNOWN:
				case PFS_NO_PROFILE:
				case PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT:			
					profCreator = WeFiProfileCreator.UNKNOWN;
					break;
				case PFS_HAS_PROFILE_CREATED_BY_WEFI:
					profCreator = WeFiProfileCreator.WEFI_PUBLIC;
					break;
				case PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI:
					profCreator = WeFiProfileCreator.FOREIGN;
					break;
				// A status not listed above lands here, and the catch below turns it into an error
				// report.
				default:
					throw new UnsupportedOperationException(
							"Unknwon profile status: " + profStat);

				}

				retVal.setCreator(profCreator);
				LOG.v("ProfilesTracker WiFiConfiguration ",wConf, " -> WeFiApProfile ",
						retVal);
			} catch (Throwable e) {
				// Log this error with trace
				ErrorReportsMngr.errorReport(e);
			}
		}

		return retVal;
	}
	
	/**
	 * Finds the tracked profile equal to one built from ssid and encType and sets its auto-removed
	 * flag in the baseline. Returns false when there is no baseline or no match.
	 */
	public boolean onProfileRemovedByWeFi(String ssid, WeANDSFEncryptionType encType) {
         WeFiApProfile apProfileRemoved = new WeFiApProfile();
         apProfileRemoved.setSsid(ssid);
         apProfileRemoved.setEncType(encType);
         
         boolean updateSucessful = false;
         
         if (m_latestProfs == null) {
        	 return updateSucessful;
         }
         
         // Replace the matching tracked profile with a copy marked as auto removed
         for(WeFiApProfile profile : m_latestProfs){
        	 if(profile.equals(apProfileRemoved)){
        		apProfileRemoved = profile;
        		// The element is removed before the flag changes and re-added afterwards, keeping
        		// set lookups consistent if the flag takes part in hashing. The break right after
        		// matters, because continuing a for-each over a HashSet after modifying it throws
        		// ConcurrentModificationException.
        		updateSucessful = m_latestProfs.remove(profile);
        		if (updateSucessful) {
					apProfileRemoved.setAutoRemoved(true);				
					m_latestProfs.add(apProfileRemoved);
					LOG.d("ProfilesTracker marking profile as removed by wefi: ", apProfileRemoved);
        		}
        		break;
        	 }
         }
		 return updateSucessful;
	}
}
