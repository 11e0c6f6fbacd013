/*
 * Defines integer codes that classify map elements, grouped into numeric bands by kind: 0–14 for
 * data sources, markers, route and street-number overlays; 110–191 for roads; 210–290 for
 * transport lines; 299 for contour lines; 310–380 for borders and administrative areas; 400–480
 * for waters; 500–590 for land use and nature; 610–666 for buildings; and 701 for named places.
 * Each code ending in _HOLE is its base code plus 10000. The class has no state or methods, only
 * compile-time constants. Callers inline these values when they compile, so changing a number
 * means recompiling every class that uses it.
 */
package com.mirator.userapi.common;

/**
 * The class serves only as a namespace. Values are plain ints, so the compiler cannot stop a code
 * from one group being passed where another group is expected, and nothing here checks that a
 * stored value is one of these codes.
 */
public class MapElementSubCategory {

	
	//Datos leidos de un fichero externo.
	public static final int EXTERNAL_DATA =0;
	
	/**
	 * POI and POI_FROM_MAPDATE (7) are separate codes, so a test for POI alone will not match
	 * elements tagged 7.
	 */
	public static final int POI = 1; //Punto de interes
	public static final int ARROW_MANEUVER = 2;
	public static final int ARROW_BEARING = 3;
	public static final int ARROW_DIRECTION_ARROW = 4;
	public static final int RASTER_BITMAP = 5; //Bitmap
	public static final int SVG_DRAW_MAP_VEHICLE = 6;
	public static final int POI_FROM_MAPDATE = 7; //Punto de interes
	public static final int ROUTE = 8; //route element
	/**
	 * The STREET_NUMBER_* codes 9 to 13 are consecutive, so the range check 9 <= v && v <= 13
	 * selects all five. They share no values with the ROAD_* codes in 110–191.
	 */
	public static final int STREET_NUMBER_EUROPE = 9;
	public static final int STREET_NUMBER_NATIONAL_HIGHWAY = 10;
	public static final int STREET_NUMBER_FEDERAL_ROAD = 11;
	public static final int STREET_NUMBER_COUNTRY_ROAD = 12;
	public static final int STREET_NUMBER_COUNTY_ROAD = 13;
	public static final int BREADCRUMB_TRAIL = 14;
	/**
	 * CONTOURLINE is 299. That places it after the transport band (210–290) and before the borders
	 * (310), so a range test meant for transport must stop at 290 to leave it out.
	 */
	public static final int CONTOURLINE = 299; //Contourline
	
	/*Road*/
	public static final int ROAD_MOTORWAY = 110;
	/**
	 * Road codes run from 110 to 191. Most are multiples of ten, but 125, 171, 175 and 191 fall
	 * between them, so a check such as v % 10 == 0 does not catch every road code.
	 */
	public static final int ROAD_FEDERAL_ROAD_TWO_LANES = 120;
	public static final int ROAD_ROAD_TWO_LANES = 125;
	public static final int ROAD_FEDERAL_ROAD_ONE_LANE = 130;
	public static final int ROAD_COUNTY_ROAD_ONE_LANE = 140;
	public static final int ROAD_IMPORTANT_LOCAL_ROAD = 150;
	public static final int ROAD_URBAN_ROAD = 160;
	public static final int ROAD_FOREST_PATH = 170;
	public static final int ROAD_FIXEDROPE_STAIRS =171;
	public static final int ROAD_RURAL_PATH = 175;
	public static final int ROAD_UNDEFINED = 180;
	public static final int ROAD_SHIP_FERRY = 190;
	public static final int ROAD_RAILWAY_FERRY = 191;


	
	/*Border*/
	public static final int BORDER_COUNTRY = 310;
	/**
	 * Border codes are not in ascending order as listed. BORDER_DISTRICT is 330, BORDER_CITY is
	 * 350 and BORDER_MUNICIPALITY is 351. BORDER_DISTRICT_MUNICIPALITY_HOLE is the only hole code
	 * among the borders.
	 */
	public static final int BORDER_STATE = 320;
	public static final int BORDER_COUNTY = 340;
	public static final int BORDER_MUNICIPALITY = 351;
	public static final int BORDER_CITY = 350;
	public static final int BORDER_DISTRICT = 330;
	public static final int BORDER_DISTRICT_CITY = 360;
	public static final int BORDER_DISTRICT_MUNICIPALITY = 361;
	public static final int BORDER_DISTRICT_MUNICIPALITY_HOLE = 10361;
	public static final int BORDER_QUARTER_CITY = 370;
	public static final int BORDER_QUARTER_MUNICIPALITY = 371;

	/*Administrative*/
	public static final int ADMIN_STATE = 320;
	/**
	 * Four administrative codes reuse border values. ADMIN_COUNTRY equals BORDER_COUNTRY (310),
	 * ADMIN_STATE equals BORDER_STATE (320), ADMIN_COUNTY equals BORDER_COUNTY (340) and
	 * ADMIN_MUNICIPALITY equals BORDER_MUNICIPALITY (351). A stored value cannot tell the two
	 * names of a pair apart, and a switch that uses both names of a pair as case labels will not
	 * compile because the labels are duplicates. ADMIN_ZIP (380) and ADMIN_NAMED_PLACE (701) have
	 * no border counterpart.
	 */
	public static final int ADMIN_COUNTRY = 310;
	public static final int ADMIN_COUNTY = 340;	
	public static final int ADMIN_MUNICIPALITY= 351;
	public static final int ADMIN_ZIP = 380;
	public static final int ADMIN_NAMED_PLACE = 701;
	
	/*Transport*/
	public static final int TRANSPORT_MAINRAILWAY =210;
	/**
	 * Transport codes step by ten from 210 to 290, one code per kind of line.
	 */
	public static final int TRANSPORT_OTHER_RAILWAY =220;
	public static final int TRANSPORT_SUBWAY =230;
	public static final int TRANSPORT_TRAMWAY =240;
	public static final int TRANSPORT_BUS =250;
	public static final int TRANSPORT_METROTRAM =260;
	public static final int TRANSPORT_FOOTFERRY =270;
	public static final int TRANSPORT_RACKRAILWAY =280;
	public static final int TRANSPORT_CHAIRLIFT =290;
	
	/*Ground use*/
	public static final int GROUND_SHOPPING_CENTER = 500;
	/**
	 * Land-use codes share the 500s with the nature codes (530–552 and 580–590), so the hundreds
	 * digit alone does not separate ground use from nature. The ground codes are 500–508, 510–514,
	 * 520–522, 560–561, 570–571 and 573, plus the risk zones 575–577.
	 */
	public static final int GROUND_HOSPITAL =501;
	public static final int GROUND_UNIVERSITY =502;
	public static final int GROUND_SPORTS_COMPLEX =503;
	public static final int GROUND_AIRPORT =504;
	public static final int GROUND_OTHERS =505;
	public static final int GROUND_AIRCRAFT_ROADS =506;
	public static final int GROUND_GOLF_COURSE =507;
	public static final int GROUND_MILITARY_BASE = 508;
	public static final int GROUND_SPECIAL_DEVELOPMENT=511;
	public static final int GROUND_PEDESTRIAN_ZONE= 512;
	public static final int GROUND_NEIGHBORHOOD= 513;
	public static final int GROUND_COLONIA= 514;
	public static final int GROUND_HOUSING_AREA= 510;
	public static final int GROUND_INDUSTRIAL_AREA= 520;
	public static final int GROUND_SEAPORT_OR_HARBOR= 521;
	public static final int GROUND_RAILYARD= 522;
	public static final int GROUND_PARKING_LOT=570;
	public static final int GROUND_UNDEF_TRAFFIC_AREA =571;
	public static final int GROUND_CONGESTION_ZONE =573;

	/*Special risk zone*/
	public static final int DANGER_ZONE_HURRICANE=575;
	/**
	 * The risk zones 575–577 come directly after the traffic-area codes 570–573. No name in this
	 * class has the value 572 or 574.
	 */
	public static final int DANGER_ZONE_FLOOD=576;
	public static final int DANGER_ZONE_TSUNAMI=577;
	
	/*Churchyard and cemetery*/
	public static final int GROUND_CHURCHYARD=560;
	public static final int GROUND_CEMETERY=561;
	
	/*Special zone*/
	public static final int GROUND_SHOPPING_CENTER_HOLE = 10500;
	/**
	 * Each hole code here is its ground code plus 10000; for example, GROUND_HOSPITAL 501 becomes
	 * GROUND_HOSPITAL_HOLE 10501. All base codes in this class are below 1000 and all hole codes
	 * are 10000 or more. So any value of 10000 or above is a hole, and subtracting 10000 gives its
	 * base code.
	 */
	public static final int GROUND_HOSPITAL_HOLE =10501;
	public static final int GROUND_UNIVERSITY_HOLE =10502;
	public static final int GROUND_SPORTS_COMPLEX_HOLE =10503;
	public static final int GROUND_AIRPORT_HOLE =10504;
	public static final int GROUND_OTHERS_HOLE =10505;
	public static final int GROUND_AIRCRAFT_ROADS_HOLE =10506;
	public static final int GROUND_GOLF_COURSE_HOLE =10507;
	public static final int GROUND_MILITARY_BASE_HOLE = 10508;
	
	public static final int GROUND_SPECIAL_DEVELOPMENT_HOLE= 10511;
	public static final int GROUND_PEDESTRIAN_ZONE_HOLE= 10512;
	public static final int GROUND_NEIGHBORHOOD_HOLE= 10513;
	public static final int GROUND_COLONIA_HOLE= 10514;
	public static final int GROUND_HOUSING_AREA_HOLE= 10510;
	public static final int GROUND_INDUSTRIAL_AREA_HOLE= 10520;
	public static final int GROUND_SEAPORT_OR_HARBOR_HOLE= 10521;
	public static final int GROUND_RAILYARD_HOLE= 10522;
	public static final int GROUND_PARKING_LOT_HOLE=10570;
	public static final int GROUND_UNDEF_TRAFFIC_AREA_HOLE =10571;
	public static final int GROUND_CONGESTION_ZONE_HOLE =10573;
	
	/*Special risk zone*/
	public static final int DANGER_ZONE_HURRICANE_HOLE=10575;
	public static final int DANGER_ZONE_FLOOD_HOLE=10576;
	public static final int DANGER_ZONE_TSUNAMI_HOLE=10577;
	/*Churchyard and cemetery*/
	public static final int GROUND_CHURCHYARD_HOLE=10560;
	public static final int GROUND_CEMETERY_HOLE=10561;
	
	/*Nature*/
	public static final int NATURE_PARK=550;
	public static final int NATURE_ANIMAL_PARK=551;
	public static final int NATURE_AMUSEMENT_PARK=552;
	
	/**
	 * The grassland-to-gardenplot codes take 530–537 and NATURE_FOREST takes 540. Numerically, all
	 * of them come before the park codes 550–552 listed above.
	 */
	public static final int NATURE_GRASSLAND_OR_GARDEN=530;
	public static final int NATURE_WINEGROWING =531;
	public static final int NATURE_FRUIT =532;
	public static final int NATURE_HEATH =533;
	public static final int NATURE_BEACH =534;
	public static final int NATURE_GLACIER =535;
	public static final int NATURE_FIELD =536;
	public static final int NATURE_GARDENPLOT =537;
	public static final int NATURE_FOREST = 540;
											
	/**
	 * The protected and reserved areas use 580–585, and NATURE_NATIONAL_PARK_OR_MONUMENT uses 590.
	 * That leaves 586–589 without a name.
	 */
	public static final int NATURE_NATIONAL_PARK =580;
	public static final int NATURE_PARK_IN_WATER =581;
	public static final int NATURE_NATIONAL_AMERICAN_RESERVATION = 582;
	public static final int NATURE_ENVIRONMENTAL_ZONE =583;
	public static final int NATURE_WILDLIFE = 584;
	public static final int NATURE_WILDERNESS = 585;
	public static final int  NATURE_NATIONAL_PARK_OR_MONUMENT =590;
	
	/*Nature zone*/
	public static final int NATURE_PARK_HOLE=10550;
	public static final int NATURE_ANIMAL_PARK_HOLE=10551;
	public static final int NATURE_AMUSEMENT_PARK_HOLE=10552;
	
	public static final int NATURE_GRASSLAND_OR_GARDEN_HOLE=10530;
	public static final int NATURE_WINEGROWING_HOLE =10531;
	public static final int NATURE_FRUIT_HOLE =10532;
	public static final int NATURE_HEATH_HOLE =10533;
	public static final int NATURE_BEACH_HOLE =10534;
	public static final int NATURE_GLACIER_HOLE =10535;
	public static final int NATURE_FIELD_HOLE =10536;
	public static final int NATURE_GARDENPLOT_HOLE =10537;
	public static final int NATURE_FOREST_HOLE = 10540;
	
	public static final int NATURE_NATIONAL_PARK_HOLE =10580;
	public static final int NATURE_PARK_IN_WATER_HOLE =10581;
	public static final int NATURE_NATIONAL_AMERICAN_RESERVATION_HOLE = 10582;
	public static final int NATURE_ENVIRONMENTAL_ZONE_HOLE =10583;
	public static final int NATURE_WILDLIFE_HOLE = 10584;
	public static final int NATURE_WILDERNESS_HOLE = 10585;
	public static final int NATURE_NATIONAL_PARK_OR_MONUMENT_HOLE =10590;
	
	
	/*Waters*/
	public static final int WATERS_OCEAN =405;
	/**
	 * Water codes are listed out of numeric order within 400–480. ISLAND (470) and BAY_OR_HARBOR
	 * (400) sit in this band without the WATERS_ prefix, so grouping by name prefix and grouping
	 * by range give different sets.
	 */
	public static final int WATERS_LAKE =410;
	public static final int WATERS_MOOR =450;	
	public static final int WATERS_RESERVOIR =480;
	public static final int ISLAND = 470;
	public static final int BAY_OR_HARBOR = 400;
	public static final int WATERS_OTHERS =460;
	public static final int WATERS_RIVER = 415;
	public static final int WATERS_CANAL = 430;
	/**
	 * WATERS_CANAL_GENERALIZED (431) and WATERS_RIVER_GENERALIZED (416) are the only water codes
	 * with no _HOLE partner. Adding 10000 to either one gives 10431 or 10416, which have no name
	 * in this class.
	 */
	public static final int WATERS_CANAL_GENERALIZED = 431;
	public static final int WATERS_TIDELAND = 440;
	public static final int WATERS_RIVER_INTERMITTENT = 417;
	public static final int WATERS_RIVER_GENERALIZED = 416;
	public static final int WATERS_RIVER_EPHEMERAL = 418;
	public static final int WATERS_LAKE_INTERMITTENT = 411;
	public static final int WATERS_PLAYA = 412;
	public static final int WATERS_CREEK = 420;
	
	/*Waters hole*/
	public static final int WATERS_OCEAN_HOLE =10405;
	public static final int WATERS_LAKE_HOLE =10410;
	public static final int WATERS_MOOR_HOLE =10450;	
	public static final int WATERS_RESERVOIR_HOLE =10480;
	public static final int ISLAND_HOLE = 10470;
	public static final int BAY_OR_HARBOR_HOLE = 10400;
	public static final int WATERS_OTHERS_HOLE =10460;
	public static final int WATERS_RIVER_HOLE = 10415;
	public static final int WATERS_CANAL_HOLE = 10430;
	public static final int WATERS_TIDELAND_HOLE = 10440;
	public static final int WATERS_RIVER_INTERMITTENT_HOLE = 10417;
	public static final int WATERS_LAKE_INTERMITTENT_HOLE = 10411;
	public static final int WATERS_PLAYA_HOLE = 10412;
	public static final int WATERS_RIVER_EPHEMERAL_HOLE = 10418;
	public static final int WATERS_CREEK_HOLE = 10420;
	
	/*Buildings*/
	public static final int BUILDING_PUBLIC = 610;
	/**
	 * Building codes are 610, 620 and 630, followed by a dense run from 650 to 666.
	 * ADMIN_NAMED_PLACE (701) is the next value above them, so a building range test should end at
	 * 666 or anywhere below 701.
	 */
	public static final int BUILDING_INDUSTRIAL = 620;
	public static final int BUILDING_RESIDENTIAL = 630;
	public static final int BUILDING_BUSINESS = 650;
	public static final int BUILDING_CONVENTION=651;
	public static final int BUILDING_CULTURAL=652;
	public static final int BUILDING_EDUCATION=653;
	public static final int BUILDING_EMERGENCY=654;
	public static final int BUILDING_GOVERNMENT=655;
	public static final int BUILDING_HISTORICAL=656;
	public static final int BUILDING_MEDICAL=657;
	public static final int BUILDING_PARK=658;
	public static final int BUILDING_RETAIL=659;
	public static final int BUILDING_SPORTS=660;
	public static final int BUILDING_TOURIST=661;
	public static final int BUILDING_TRANSPORTATION=662;
	public static final int BUILDING_UNCLASSIFIED=663;
	public static final int BUILDING_WINERIES=664;
	public static final int BUILDING_CASINOS=665;
	public static final int BUILDING_PARKING=666;
	
	/**
	 * The building holes follow the same plus-10000 rule; for example, BUILDING_PARKING 666
	 * becomes BUILDING_PARKING_HOLE 10666, the largest value in the class.
	 */
	public static final int BUILDING_PUBLIC_HOLE = 10610;
	public static final int BUILDING_INDUSTRIAL_HOLE = 10620;
	public static final int BUILDING_RESIDENTIAL_HOLE = 10630;
	public static final int BUILDING_BUSINESS_HOLE = 10650;
	public static final int BUILDING_CONVENTION_HOLE=10651;
	public static final int BUILDING_CULTURAL_HOLE=10652;
	public static final int BUILDING_EDUCATION_HOLE=10653;
	public static final int BUILDING_EMERGENCY_HOLE=10654;
	public static final int BUILDING_GOVERNMENT_HOLE=10655;
	public static final int BUILDING_HISTORICAL_HOLE=10656;
	public static final int BUILDING_MEDICAL_HOLE=10657;
	public static final int BUILDING_PARK_HOLE=10658;
	public static final int BUILDING_RETAIL_HOLE=10659;
	public static final int BUILDING_SPORTS_HOLE=10660;
	public static final int BUILDING_TOURIST_HOLE=10661;
	public static final int BUILDING_TRANSPORTATION_HOLE=10662;
	public static final int BUILDING_UNCLASSIFIED_HOLE=10663;
	public static final int BUILDING_WINERIES_HOLE=10664;
	public static final int BUILDING_CASINOS_HOLE=10665;
	public static final int BUILDING_PARKING_HOLE=10666;
	
}
