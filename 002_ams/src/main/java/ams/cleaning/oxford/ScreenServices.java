/*
 * Builds the icon grid items for the task screens: getTasksList loads tasks or deficiencies for a
 * screen state from SaveState, turns each into a SelectItems, and picks its normal and selected
 * icons from resIdMap. Names are matched by lower-casing them with Globals.locale and deleting all
 * whitespace, so "Clean Floor" becomes "cleanfloor" and gets the clean_floor pair. A name with no
 * entry gets the unknown pair. getItemList and getItemListName read the static _lists and
 * _listNames arrays and return empty results when those are null or the index is too large.
 */
package ams.cleaning.oxford;

import ams.gaf.oxford.R;
import ams.gaf.oxford.common.model.generated.OxfordDeficiency;
import ams.gaf.oxford.common.model.generated.OxfordTask;
import ams.gaf.oxford.hh.services.Globals;
import ams.gaf.oxford.hh.services.SaveState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenServices {

    /**
     * Indexed by sublist id; getItemList returns the stored inner array itself, so callers share
     * it.
     */
    private static SelectItems _lists[][] = null;
    /**
     * Parallel to _lists by sublist id and read by getItemListName.
     */
    private static String _listNames[] = null;
    // Lower-cased, whitespace-free task names to their normal and selected icons
    private static final Map<String, int[]> resIdMap = new HashMap<String, int[]>() {
        {
            // "checkmark" and "acceptable" map to the same pair, as do "exmark" and
            // "un-acceptable", so tasks named either way show the same icon.
            this.put("checkmark", new int[] {R.drawable.acceptable, R.drawable.acceptable_selected});
            this.put("exmark", new int[] {R.drawable.unacceptable, R.drawable.unacceptable_selected});
            // Several keys share a pair: "broomhead" and "cleanfloor" both give clean_floor, and
            // "broomheadstair" and "sweepstairs" both give sweep_stairs.
            this.put("broomhead", new int[] {R.drawable.clean_floor, R.drawable.clean_floor_selected});
            this.put("personcart", new int[] {R.drawable.mall_patrol, R.drawable.mall_patrol_selected});
            this.put("broomheadstair", new int[] {R.drawable.sweep_stairs, R.drawable.sweep_stairs_selected});
            this.put("handset", new int[] {R.drawable.radio, R.drawable.radio_selected});
            // Its letters differ in order from "wsrpatrol" below, and both keys map to wsr_patrol.
            this.put("personcartwrs", new int[] { R.drawable.wsr_patrol,
                    R.drawable.wsr_patrol_selected });
            this.put("popcorn", new int[] {R.drawable.dry_spill, R.drawable.dry_spill_selected});
            this.put("waterpuddle", new int[] {R.drawable.wet_spill, R.drawable.wet_spill_selected});
            this.put("wetfloorsign", new int[] {R.drawable.wet_floor_sign, R.drawable.wet_floor_sign_selected});
            this.put("bench", new int[] {R.drawable.wash_bench, R.drawable.wash_bench_selected});
            this.put("vacuum", new int[] {R.drawable.vacuum_mats, R.drawable.vacuum_mats_selected});
            this.put("squeegee", new int[] {R.drawable.spot_clean_glass, R.drawable.spot_clean_glass_selected});
            this.put("door", new int[] {R.drawable.clean_door_frames, R.drawable.clean_door_frames_selected});
            this.put("shovel", new int[] {R.drawable.snow_removal, R.drawable.snow_removal_selected});
            this.put("jarofsalt", new int[] {R.drawable.salt_walkways, R.drawable.salt_walkways_selected});
            // Repair icons are reachable by two keys each, such as "brokenwindow" and
            // "glassmirrorrepair", "padlock" and "locksrepair", or "sink" and
            // "sinkfountainrepair", with each two keys sharing one drawable pair.
            this.put("brokenwindow", new int[] {R.drawable.glass_mirror_repair, R.drawable.glass_mirror_repair_selected});
            this.put("padlock", new int[] {R.drawable.locks_repair, R.drawable.locks_repair_selected});
            this.put("sink", new int[] {R.drawable.sink_fountain_repair, R.drawable.sink_fountain_repair_selected});
            this.put("soapdispenser", new int[] {R.drawable.soap_dispenser_repair, R.drawable.soap_dispenser_repair_selected});
            // "tpdispenser" and "toiletpaperdispenserrepair" both resolve to the toilet-paper
            // dispenser repair pair.
            this.put("tpdispenser", new int[] { R.drawable.toiletpaper_dispenser_repair,
                    R.drawable.toiletpaper_dispenser_repair_selected });
            // The key keeps the double t, so a task named "Faucett" matches, while "Faucet"
            // normalizes to "faucet", has no entry, and gets the unknown icons.
            this.put("faucett", new int[] {R.drawable.faucett_repair, R.drawable.faucett_repair_selected});
            this.put("crackedhanddryer", new int[] {R.drawable.hand_dryer_repair, R.drawable.hand_dryer_repair_selected});
            this.put("urinal", new int[] {R.drawable.urinal_repair, R.drawable.urinal_repair_selected});
            this.put("trashcan", new int[] {R.drawable.trash_repair, R.drawable.trash_repair_selected});
            this.put("papertoweldispenser", new int[] { R.drawable.papertowel_dispenser_repair,
                    R.drawable.papertowel_dispenser_repair_selected });
            this.put("toilet", new int[] {R.drawable.toilet_repair, R.drawable.toilet_repair_selected});
            this.put("brickwall", new int[] {R.drawable.walls_repair, R.drawable.walls_repair_selected});
            this.put("spillcleanup", new int[] {R.drawable.spill_clean_up, R.drawable.spill_clean_up_selected});
            this.put("ridemachine", new int[] {R.drawable.ride_machine, R.drawable.ride_machine_selected});
            this.put("acceptable", new int[] {R.drawable.acceptable, R.drawable.acceptable_selected});
            this.put("ashtrayclean", new int[] {R.drawable.ashtray_clean, R.drawable.ashtray_clean_selected});
            this.put("benchrepair", new int[] {R.drawable.bench_repair, R.drawable.bench_repair_selected});
            this.put("cleandoorframes", new int[] {R.drawable.clean_door_frames, R.drawable.clean_door_frames_selected});
            this.put("cleanfloor", new int[] {R.drawable.clean_floor, R.drawable.clean_floor_selected});
            this.put("cleanpartitions", new int[] {R.drawable.clean_partitions, R.drawable.clean_partitions_selected});
            this.put("cleansinkscounters", new int[] { R.drawable.clean_sinks_counters,
                    R.drawable.clean_sinks_counters_selected });
            this.put("cleantoilets", new int[] {R.drawable.clean_toilets, R.drawable.clean_toilets_selected});
            this.put("cleanurinals", new int[] { R.drawable.clean_urinals, R.drawable.clean_urinals_selected});
            this.put("doorrepair", new int[] {R.drawable.door_repair, R.drawable.door_repair_selected});
            this.put("dryspill", new int[] {R.drawable.dry_spill, R.drawable.dry_spill_selected});
            this.put("emptywastebin", new int[] { R.drawable.empty_waste_bin,
                    R.drawable.empty_waste_bin_selected });
            this.put("entrancecleaning", new int[] { R.drawable.entrance_cleaning,
                    R.drawable.entrance_cleaning_selected });
            this.put("faucettrepair", new int[] { R.drawable.faucett_repair,
                    R.drawable.faucett_repair_selected });
            this.put("glassmirrorrepair", new int[] { R.drawable.glass_mirror_repair,
                    R.drawable.glass_mirror_repair_selected });
            this.put("handdryerrepair", new int[] { R.drawable.hand_dryer_repair,
                    R.drawable.hand_dryer_repair_selected });
            this.put("lightfixturerepair", new int[] { R.drawable.light_fixture_repair,
                    R.drawable.light_fixture_repair_selected });
            this.put("litterpickup", new int[] { R.drawable.litter_pickup,
                    R.drawable.litter_pickup_selected });
            this.put("locksrepair", new int[] { R.drawable.locks_repair,
                    R.drawable.locks_repair_selected });
            this.put("mallpatrol", new int[] { R.drawable.mall_patrol,
                    R.drawable.mall_patrol_selected });
            this.put("miscrepair", new int[] { R.drawable.misc_repair,
                    R.drawable.misc_repair_selected });
            this.put("outletswitchrepair", new int[] { R.drawable.outlet_switch_repair,
                    R.drawable.outlet_switch_repair_selected });
            this.put("papertoweldispenserrepair", new int[] { R.drawable.papertowel_dispenser_repair,
                    R.drawable.papertowel_dispenser_repair_selected });
            // "radio" and "handset" both give the radio icons.
            this.put("radio", new int[] { R.drawable.radio,
                    R.drawable.radio_selected });
            this.put("refillhandsoap", new int[] { R.drawable.refill_hand_soap,
                    R.drawable.refill_hand_soap_selected });
            this.put("refillpapertowels", new int[] { R.drawable.refill_paper_towels,
                    R.drawable.refill_paper_towels_selected });
            this.put("refilltoiletpaper", new int[] { R.drawable.refill_toilet_paper,
                    R.drawable.refill_toilet_paper_selected });
            this.put("saltwalkways", new int[] { R.drawable.salt_walkways,
                    R.drawable.salt_walkways_selected });
            this.put("sinkfountainrepair", new int[] { R.drawable.sink_fountain_repair,
                    R.drawable.sink_fountain_repair_selected });
            this.put("snowremoval", new int[] { R.drawable.snow_removal,
                    R.drawable.snow_removal_selected });
            this.put("soapdispenserrepair", new int[] { R.drawable.soap_dispenser_repair,
                    R.drawable.soap_dispenser_repair_selected });
            this.put("spotcleanglass", new int[] { R.drawable.spot_clean_glass,
                    R.drawable.spot_clean_glass_selected });
            this.put("spotcleanwalls", new int[] { R.drawable.spot_clean_walls,
                    R.drawable.spot_clean_walls_selected });
            this.put("sweepstairs", new int[] { R.drawable.sweep_stairs,
                    R.drawable.sweep_stairs_selected });
            this.put("toiletrepair", new int[] { R.drawable.toilet_repair,
                    R.drawable.toilet_repair_selected });
            this.put("toiletpaperdispenserrepair", new int[] {
                    R.drawable.toiletpaper_dispenser_repair,
                    R.drawable.toiletpaper_dispenser_repair_selected });
            this.put("trashrepair", new int[] { R.drawable.trash_repair,
                    R.drawable.trash_repair_selected });
            // The hyphen stays in the key because normalization removes only whitespace:
            // "Un-Acceptable" becomes "un-acceptable" and matches, while "Unacceptable" becomes
            // "unacceptable", which has no entry and gets the unknown icons.
            this.put("un-acceptable", new int[] { R.drawable.unacceptable,
                    R.drawable.unacceptable_selected });
            this.put("urinalrepair", new int[] { R.drawable.urinal_repair,
                    R.drawable.urinal_repair_selected });
            this.put("vacuummats", new int[] { R.drawable.vacuum_mats,
                    R.drawable.vacuum_mats_selected });
            this.put("wallsrepair", new int[] { R.drawable.walls_repair,
                    R.drawable.walls_repair_selected });
            this.put("washbench", new int[] { R.drawable.wash_bench,
                    R.drawable.wash_bench_selected });
            this.put("washfloors", new int[] { R.drawable.wash_floors,
                    R.drawable.wash_floors_selected });
            this.put("washroomcleaning", new int[] { R.drawable.washroom_cleaning,
                    R.drawable.washroom_cleaning_selected });
            this.put("wetfloorsign", new int[] { R.drawable.wet_floor_sign,
                    R.drawable.wet_floor_sign_selected });
            this.put("wetspill", new int[] { R.drawable.wet_spill,
                    R.drawable.wet_spill_selected });
            this.put("wsrpatrol", new int[] { R.drawable.wsr_patrol,
                    R.drawable.wsr_patrol_selected });
            // A task whose name normalizes to a key not listed here, for example "Replace Hooks"
            // becoming "replacehooks", gets R.drawable.unknown instead.
            this.put("replacehook", new int[] { R.drawable.replace_hook,
                    R.drawable.replace_hook_selected });

        }
    };

    /**
     * A null array, or a sublistId at or above the array length, yields a new empty array rather
     * than an exception.
     */
    public static SelectItems[] getItemList(int sublistId) {
        return _lists == null ? new SelectItems[0] : sublistId >= _lists.length ? new SelectItems[0] : _lists[sublistId];
    }

    /**
     * Same bounds rule as getItemList, returning an empty name instead of an array.
     */
    public static String getItemListName(int sublistId) {
        return _listNames == null ? "" : sublistId >= _listNames.length ? "" : _listNames[sublistId];
    }

    public static List<SelectItems> getTasksList(String state) {
        List<OxfordDeficiency> defs;
        List<OxfordTask> tasks;
        String type;
        String name;
        // Returned as is for any state not handled below, so an unhandled state gives an empty
        // list, never null.
        List<SelectItems> listItems = new ArrayList<SelectItems>();
        // "patrol" loads tasks of type TTPATROL and "def" loads TTEXTERIOR tasks; both use the
        // same item-building loop.
        if (state == "patrol" || state == "def") {
            if (state == "patrol") type = "TTPATROL";
            else type = "TTEXTERIOR";
            // SaveState supplies the task list for the type; null entries in it are skipped rather
            // than turned into items.
            tasks = SaveState.getTasks(type);

            for (OxfordTask task : tasks) {
                if (task == null) continue;
                // Normalization example: "Wet Floor Sign" becomes "wetfloorsign", which matches
                // the wet_floor_sign pair.
                name = task.getName().toLowerCase(Globals.locale).replaceAll("\\s","");
                SelectItems si = new SelectItems();
                si.id = task.getId();
                // The label keeps the name as stored, with spaces and case intact; only the map
                // key is normalized.
                si.label = task.getName();
                if (resIdMap.containsKey(name)) {
                    si.resId = resIdMap.get(name)[0];
                    si.sel_resId = resIdMap.get(name)[1];
                } else {
                    // Names with no map entry get the unknown icons, so each item built here has
                    // both resource ids set.
                    si.resId = R.drawable.unknown;
                    si.sel_resId = R.drawable.unknown_selected;
                }
                listItems.add(si);
            }
        }
        else if (state == "repair" && (SaveState.getUserType().equals("UTSUPERVISOR"))) {
            type = "TTSUPERVISOR";
            tasks = SaveState.getTasks(type);

            for (OxfordTask task : tasks) {
                if (task == null) continue;
                name = task.getName().toLowerCase(Globals.locale).replaceAll("\\s","");
                SelectItems si = new SelectItems();
                si.id = task.getId();
                si.label = task.getName();
                if (resIdMap.containsKey(name)) {
                    si.resId = resIdMap.get(name)[0];
                    // Same lookup as the patrol branch; a missing key again falls back to the
                    // unknown pair.
                    si.sel_resId = resIdMap.get(name)[1];
                } else {
                    si.resId = R.drawable.unknown;
                    si.sel_resId = R.drawable.unknown_selected;
                }
                listItems.add(si);
            }
        }
        else if (state == "repair") {
            // Non-supervisors in repair mode get deficiencies instead of tasks, each mapped to an
            // item by the same name-to-icon rule using the deficiency's id and name.
            defs = SaveState.getDefs();
            for (OxfordDeficiency def : defs) {
                if (def == null) continue;
                name = def.getName().toLowerCase(Globals.locale).replaceAll("\\s","");
                SelectItems si = new SelectItems();
                si.id = def.getId();
                si.label = def.getName();
                if (resIdMap.containsKey(name)) {
                    si.resId = resIdMap.get(name)[0];
                    si.sel_resId = resIdMap.get(name)[1];
                } else {
                    si.resId = R.drawable.unknown;
                    si.sel_resId = R.drawable.unknown_selected;
                }
                listItems.add(si);
            }
        }
        // Items come back in the order SaveState returned them, minus skipped null entries.
        return listItems;
    }

}
