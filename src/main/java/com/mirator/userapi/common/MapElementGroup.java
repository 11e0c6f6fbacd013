/*
 * Turns a numeric group id into a list of value-and-mask pairs of MapElementType; the single
 * static method builds a new list on each call. The int constants name the ids, and a switch on
 * the id picks a fixed set of pairs. Most value sides carry two numbers passed to the
 * MapElementType constructor plus the caller's displayGroup, and their mask sides call
 * setCategory, setSubCategory and setDisplayGroup with no arguments. Seven ids instead use one
 * flag setter on both sides and ignore displayGroup. No state is kept between calls, and an id
 * with no case yields an empty list.
 */
package com.mirator.userapi.common;

import java.util.ArrayList;

/**
 * Holds only static members and has no instance fields, so the result of getMapElementTypes
 * depends on nothing but its two arguments.
 */
public class MapElementGroup {

	/**
	 * These literal-initialised static final ints are compile-time constants, which Java requires
	 * for switch case labels; turning any of them into a runtime-computed value would stop the
	 * switch from compiling. They must also stay distinct, since two equal case labels are a
	 * compile error. The ADM_ ids 0 to 5 each produce exactly two pairs.
	 */
	static final int ADM_COUNTRY = 0;
	static final int ADM_STATE = 1;
	static final int ADM_COUNTY = 2;
	static final int ADM_MUNICIPALITY = 3;
	static final int ADM_PLACE = 4;
	static final int ADM_ZIP = 5;
	/**
	 * Ids jump from 6 to 8 here: no constant holds 7, so an id of 7 reaches the default branch and
	 * gets back an empty list.
	 */
	static final int DECO_NATURE = 6;
	static final int DECO_FOREST = 8;
	static final int DECO_WATER = 9;
	static final int DECO_LAKE = 10;
	static final int DECO_RIVER = 11;
	static final int DECO_SEA = 12;
	static final int DECO_GROUND = 13;
	static final int DECO_BUILDING = 14;
	static final int DECO_BORDER = 15;
	static final int DECO_DANGER_ZONE = 16;
	static final int DECO_ISLAND = 17;
	static final int DECO_CONTOURLINE = 18;
	static final int DECO_URBAN_AREA = 19;
	static final int DECO_TRANSPORT = 20;
	/**
	 * STREET_ ids 21 to 32 each produce three pairs whose first constructor argument runs 1, 4, 3
	 * in that order. Ids 33 to 37 each produce a single pair whose first argument is 5.
	 */
	static final int STREET_MOTORWAY = 21;
	static final int STREET_FEDERAL_ROAD_TWO_LANES = 22;
	static final int STREET_ROAD_TWO_LANES = 23;
	static final int STREET_FEDERAL_ROAD_ONE_LANE = 24;
	static final int STREET_COUNTY_ROAD_ONE_LANE = 25;
	static final int STREET_IMPORTANT_LOCAL_ROAD = 26;
	static final int STREET_URBAN_ROAD = 27;
	static final int STREET_RURAL_PATH = 28;
	static final int STREET_FOREST_PATH = 29;
	static final int STREET_UNDEFINED = 30;
	static final int STREET_SHIP_FERRY = 31;
	static final int STREET_RAILWAY_FERRY = 32;
	static final int STREET_NO_EUROPE = 33;
	static final int STREET_NO_NATIONAL_HIGHWAY = 34;
	static final int STREET_NO_FEDERAL_ROAD = 35;
	static final int STREET_NO_COUNTRY_ROAD = 36;
	static final int STREET_NO_COUNTY_ROAD = 37;
	/**
	 * The RM_ ids 38 to 42 have no matching case label in getMapElementTypes, so passing any of
	 * them returns an empty list.
	 */
	static final int RM_AERIAL = 38;
	static final int RM_TOPOGRAPHIC = 39;
	static final int RM_BUILDING_OUTLINES = 40;
	static final int RM_COLORED_MAP = 41;
	static final int RM_RELIEF = 42;

	/**
	 * Returns a new list on every call and never null. Every case adds at least one pair, so an
	 * empty result means the id matched no case. Examples: 7, a negative number, or any value
	 * above 37. displayGroup is written only into the value side of the numeric pairs. The seven
	 * flag-based cases do not read it, so the same id gives the same flag pairs whatever
	 * displayGroup is passed.
	 */
	public static ArrayList<MapElementValueMaskPair> getMapElementTypes(int id, int displayGroup) {

		// A fresh list per call, holding freshly constructed MapElementType objects, so a caller
		// can add to or change the result without affecting later calls.
		ArrayList<MapElementValueMaskPair> mapElementTypes = new ArrayList<>();

		// Dispatch is by exact int match against the constants above. Ids without a case fall
		// through to the empty default and leave the list empty.
		switch (id) {
		// Two pairs that share the second argument 310 and differ only in the first argument, 2
		// then 4. Example: id 0 with displayGroup 3 yields, in order, a value built from (2, 310)
		// with display group 3, then one from (4, 310) with display group 3. Each gets its own
		// mask.
		case ADM_COUNTRY: {

			// The value side chains setDisplayGroup onto the constructed type so that the argument
			// is stamped into it. The mask side is a separate MapElementType on which the same
			// three property setters are called without arguments.
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(2, 310).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 310).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));

		}
		// The braces do not end the case; this break does. Without it control would fall into
		// ADM_STATE, and that case's two pairs would be appended to the country list.
		break;//country
		// Same two-pair shape as country, with 320 as the shared second argument.
		case ADM_STATE: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(2, 320).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 320).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//state
		// Same two-pair shape, with 340 as the shared second argument.
		case ADM_COUNTY: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(2, 340).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 340).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//county
		// Same two-pair shape, with 351. The pair (4, 351) is also produced by DECO_URBAN_AREA, so
		// those two ids return overlapping entries.
		case ADM_MUNICIPALITY: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(2, 351).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 351).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//municipality
		// Same two-pair shape, with 701 as the shared second argument.
		case ADM_PLACE: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(2, 701).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 701).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//place
		// Same two-pair shape, with 380 as the shared second argument.
		case ADM_ZIP: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(2, 380).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 380).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//zip
		// One pair with no numeric codes. The value and mask are each built only through
		// setNature(true), and displayGroup is not read.
		case DECO_NATURE: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType().setNature(true),
					new MapElementType().setNature(true)));
		}
		break;//nature
		// Six pairs. Under first argument 0 each base code also appears with 10000 added, so 540
		// gives 540 and 10540 and 532 gives 532 and 10532. Under first argument 4 only the bases
		// 540 and 532 appear. Across this method, codes of 10000 or more occur only with first
		// argument 0.
		case DECO_FOREST: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 540).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10540).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 532).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10532).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 540).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 532).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//forest
		// One flag pair: the value calls setWaters(true) and the mask calls setWaters() with no
		// argument. It carries no numeric codes, so it holds none of the lake, river or sea pairs;
		// those come only from their own ids.
		case DECO_WATER: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType().setWaters(true),
					new MapElementType().setWaters()));
		}
		break;//water
		// Six pairs following the forest layout. Bases 410 and 411 appear under first argument 0
		// together with 10410 and 10411, and under first argument 4 as the bare bases.
		case DECO_LAKE: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 410).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10410).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 411).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10411).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 410).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 411).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//lake
		// The longest list, built from three blocks in order: first argument 0 with each base and
		// base plus 10000 (415, 417, 418, 420, 430); first argument 1 with seven codes (417, 418,
		// 415, 416, 420, 430, 431); then first argument 4 entries. This is the only DECO_ case
		// that uses first argument 1. Codes 416 and 431 appear nowhere except in that
		// first-argument-1 block.
		case DECO_RIVER: {
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 415).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10415).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 417).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10417).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 418).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10418).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 420).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10420).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 430).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10430).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			// Start of the first-argument-1 block. The codes here are not in ascending order, and
			// the list keeps exactly the order of these add calls.
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 417).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 418).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 415).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 416).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 420).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 430).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 431).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			// Start of the first-argument-4 block, which runs to the end of the case. Every add
			// call appends an entry, so each (4, code) combination written here appears as many
			// times as it is added.
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 415).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 420).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 430).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 415).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 420).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 430).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 417).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 417).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 418).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 418).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//river
		// Six pairs in the forest layout, with bases 405 and 400. The first-argument-0 entries
		// list 405 before 400, and the first-argument-4 entries list 400 before 405.
		case DECO_SEA: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 405).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10405).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 400).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10400).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 400).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 405).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//sea
		// One flag pair: setGround(true) on the value and setGround() on the mask. BUILDING,
		// BORDER, CONTOURLINE and TRANSPORT below use the same shape with their own setter, and
		// none of them reads displayGroup.
		case DECO_GROUND: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType().setGround(true),
					new MapElementType().setGround()));
		}
		break;//ground
		// Flag pair built through setBuilding(true) and setBuilding().
		case DECO_BUILDING: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType().setBuilding(true),
					new MapElementType().setBuilding()));
		}
		break;//building
		// Flag pair built through setBorder(true) and setBorder().
		case DECO_BORDER: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType().setBorder(true),
					new MapElementType().setBorder()));
		}
		break;//border
		// Nine pairs. Bases 575, 576 and 577 each appear under first argument 0 with their
		// plus-10000 forms, giving six entries, and then once each under first argument 4.
		case DECO_DANGER_ZONE: {
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 575).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10575).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 576).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10576).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 577).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10577).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 575).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 576).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 577).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//danger zone
		// Three pairs: 470 and 10470 under first argument 0, then 470 under first argument 4.
		case DECO_ISLAND: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 470).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10470).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 470).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//island
		// Flag pair built through setContourline(true) and setContourline().
		case DECO_CONTOURLINE: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType().setContourline(true),
					new MapElementType().setContourline()));
		}
		break;//contourline
		// Eight pairs. Only 361 and its plus-10000 form 10361 appear under first argument 0, while
		// first argument 4 covers six codes: 350, 351, 360, 361, 370 and 371. The (4, 351) entry
		// matches one produced by ADM_MUNICIPALITY.
		case DECO_URBAN_AREA: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 361).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(0, 10361).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 350).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 351).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 360).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 361).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 370).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 371).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//urban area
		// Flag pair built through setTransport(true) and setTransport().
		case DECO_TRANSPORT: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType().setTransport(true),
					new MapElementType().setTransport()));
		}
		break;//transport
		// Three pairs sharing code 110, with first arguments 1, 4 and 3. First argument 3 appears
		// only in the STREET_ cases. Each following street case up to STREET_RAILWAY_FERRY repeats
		// this order with its own code: 120, 125, 130, 140, 150, 160, 170, 175, 180, 190 and 191.
		case STREET_MOTORWAY: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 110).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 110).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 110).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//motorway
		// Code 120 with first arguments 1, 4, 3.
		case STREET_FEDERAL_ROAD_TWO_LANES: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 120).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 120).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 120).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//federal road

		// Code 125 with first arguments 1, 4, 3.
		case STREET_ROAD_TWO_LANES: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 125).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 125).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 125).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//road

		// Code 130 with first arguments 1, 4, 3.
		case STREET_FEDERAL_ROAD_ONE_LANE: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 130).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 130).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 130).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//federal road

		// Code 140 with first arguments 1, 4, 3.
		case STREET_COUNTY_ROAD_ONE_LANE: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 140).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 140).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 140).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//county road

		// Code 150 with first arguments 1, 4, 3.
		case STREET_IMPORTANT_LOCAL_ROAD: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 150).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 150).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 150).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//local road

		// Code 160 with first arguments 1, 4, 3.
		case STREET_URBAN_ROAD: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 160).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 160).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 160).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//urban_road

		// Code 170 with first arguments 1, 4, 3.
		case STREET_RURAL_PATH: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 170).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 170).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 170).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//rural_path

		// Code 175 with first arguments 1, 4, 3.
		case STREET_FOREST_PATH: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 175).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 175).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 175).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//forest_path

		// Code 180 with first arguments 1, 4, 3. Despite the constant's name, this id has a case
		// like the others, so it returns three pairs rather than an empty list.
		case STREET_UNDEFINED: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 180).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 180).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 180).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//undefined

		// Code 190 with first arguments 1, 4, 3.
		case STREET_SHIP_FERRY: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 190).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 190).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 190).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//ship ferry

		// Code 191 with first arguments 1, 4, 3.
		case STREET_RAILWAY_FERRY: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(1, 191).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(4, 191).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(3, 191).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//railway ferry

		// Ids 33 to 37 each add one pair with first argument 5, and the second argument equals the
		// id minus 24. Example: STREET_NO_EUROPE is 33, and 33 - 24 = 9. STREET_NO_COUNTY_ROAD is
		// 37, giving 13. First argument 5 occurs nowhere else in this method.
		case STREET_NO_EUROPE: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(5, 9).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//No Europe

		// Id 34 gives (5, 10).
		case STREET_NO_NATIONAL_HIGHWAY: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(5, 10).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//No NationalHighway
		// Id 35 gives (5, 11).
		case STREET_NO_FEDERAL_ROAD: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(5, 11).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//No Federal road
		// Id 36 gives (5, 12).
		case STREET_NO_COUNTRY_ROAD: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(5, 12).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//No Country road
		// Id 37 gives (5, 13).
		case STREET_NO_COUNTY_ROAD: {

			mapElementTypes.add(new MapElementValueMaskPair(
					new MapElementType(5, 13).setDisplayGroup(displayGroup),
					new MapElementType().setCategory().setSubCategory().setDisplayGroup()));
		}
		break;//No County road
		// The default branch is empty and throws nothing, so unmatched ids (7, 38 to 42,
		// negatives, anything above 42) return the list exactly as it was created: empty.
		default:
		}

		// Returns the caller-owned list in the order the pairs were added within the chosen case.
		return mapElementTypes;
	}

}
