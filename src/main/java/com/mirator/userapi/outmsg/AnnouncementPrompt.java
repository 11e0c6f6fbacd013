package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * Announcement prompt representation: the announcement type, the turn type
 * of the first maneuver and the text to be spoken.
 */
public class AnnouncementPrompt extends AbstractOutMsgStruct {

	public AnnouncementPrompt() {
		super();
	}

	public AnnouncementPrompt(ByteBuffer msgBuffer) {
		super(msgBuffer);
	}

	/**
	 * Announcement type.
	 */
	public enum AnnouncementType {
		/**
		 * Wire values are the declaration order, because deserialize indexes values() by the raw
		 * int. Reordering or inserting a constant shifts every later code; e.g. 5 must stay
		 * ANN_TYPE_EXTRA.
		 */
		ANN_TYPE_NONE,	/**< Type is yet unknown.  */
		ANN_TYPE_PREPRE, /**< Additionally sent short pre-pre-notification type of announcement. */
		ANN_TYPE_PRE, /**< Real pre-notification type of announcement. */
		ANN_TYPE_NOW, /**< Notification type of announcement. Added to complete announcement in order to finish a maneuver. */
		ANN_TYPE_FOLLOW, /**< Follow-an-ongoing-maneuver type of announcement. Added to complete announcement in order to give a hint that passing a node will not finish an undergoing maneuver. */
		ANN_TYPE_EXTRA /**< Extra type of an announcement asking user for far-range feedback (e.g. at distance of 200, 500, 1000 m). */
	}

	/**
	 * List of turn signal types
	 */
	public enum TurnType {
		/**
		 * Declaration order does not matter on the wire. The codes are fixed by mapTurnTypeToInt
		 * and mapIntToTurnType, so a new constant needs a case in both switches.
		 */
		TURN_TYPE_NONE,							/**< No turn maneuver							*/
		TURN_TYPE_STRAIGHT_ON,					/**< Go straight on								*/
		TURN_TYPE_TURN_HALF_LEFT,				/**< Half left turn								*/
		TURN_TYPE_TURN_LEFT,					/**< Left turn									*/
		TURN_TYPE_TURN_SHARP_LEFT,				/**< Sharp left turn							*/
		TURN_TYPE_TURN_HALF_RIGHT,				/**< Half right turn							*/
		TURN_TYPE_TURN_RIGHT,					/**< Right turn									*/
		TURN_TYPE_TURN_SHARP_RIGHT,				/**< Sharp right turn							*/
		TURN_TYPE_UTURN,						/**< U-turn										*/
		TURN_TYPE_FOLLOW_MOTORWAY,				/**< Follow motorway							*/
		TURN_TYPE_LEAVE_MOTORWAY,				/**< Leave motorway								*/
		TURN_TYPE_CHANGE_MOTORWAY,				/**< Change to motorway							*/
		TURN_TYPE_ROUNDABOUT_EXIT_1,			/**< 1st exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_2,			/**< 2nd exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_3,			/**< 3rd exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_4,			/**< 4th exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_5,			/**< 5th exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_6,			/**< 6th exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_7,			/**< 7th exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_8,			/**< 8th exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_9,			/**< 9th exit from a traffic roundabout			*/
		TURN_TYPE_ROUNDABOUT_EXIT_10,			/**< 10th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_11,			/**< 11th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_12,			/**< 12th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_13,			/**< 13th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_14,			/**< 14th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_15,			/**< 15th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_16,			/**< 16th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_17,			/**< 17th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_18,			/**< 18th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_19,			/**< 19th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_20,			/**< 20th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_21,			/**< 21st exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_22,			/**< 22nd exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_23,			/**< 23rd exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_24,			/**< 24th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_25,			/**< 25th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_26,			/**< 26th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_27,			/**< 27th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_28,			/**< 28th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_29,			/**< 29th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_30,			/**< 30th exit from a traffic roundabout		*/
		TURN_TYPE_ROUNDABOUT_EXIT_31,			/**< 31st exit from a traffic roundabout		*/
		TURN_TYPE_DEST_REACHED,					/**< Destination reached TURN_TYPE_STRAIGHT_ON	*/
		TURN_TYPE_DEST_REACHED_LEFT,			/**< Destination reached on the left side		*/
		TURN_TYPE_DEST_REACHED_RIGHT,			/**< Destination reached on the right side		*/
		TURN_TYPE_DEST_REACHED_NOT_DIRECTLY,	/**< Destination reached not directly (behind a number of maneuvers)	*/
		TURN_TYPE_KEEP_LEFT,					/**< Turn signal to keep left, valid if the driver drives in left-hand traffic, the turn signal could be ignored otherwise*/
		TURN_TYPE_KEEP_RIGHT,					/**< Turn signal to keep right, valid if the driver drives in right-hand traffic, the turn signal could be ignored otherwise */
	};

	/**
	 * Converts a turn type to its wire code: 0 to 11 for plain maneuvers, 100 to 130 for
	 * roundabout exits, 131 to 136 for destination and keep signals. A null argument throws
	 * NullPointerException from the switch.
	 */
	public static int mapTurnTypeToInt(TurnType maneuverType) {
		switch (maneuverType) {
		case TURN_TYPE_NONE:
			return 0;
		case TURN_TYPE_STRAIGHT_ON:
			return 1;
		case TURN_TYPE_TURN_HALF_LEFT:
			return 2;
		case TURN_TYPE_TURN_LEFT:
			return 3;
		case TURN_TYPE_TURN_SHARP_LEFT:
			return 4;
		case TURN_TYPE_TURN_HALF_RIGHT:
			return 5;
		case TURN_TYPE_TURN_RIGHT:
			return 6;
		case TURN_TYPE_TURN_SHARP_RIGHT:
			return 7;
		case TURN_TYPE_UTURN:
			return 8;
		case TURN_TYPE_FOLLOW_MOTORWAY:
			return 9;
		case TURN_TYPE_LEAVE_MOTORWAY:
			return 10;
		case TURN_TYPE_CHANGE_MOTORWAY:
			return 11;
		// Roundabout exit n is encoded as 99 + n; e.g. exit 1 is 100 and exit 12 is 111. Codes 12
		// to 99 are left unused.
		case TURN_TYPE_ROUNDABOUT_EXIT_1:
			return 100;
		case TURN_TYPE_ROUNDABOUT_EXIT_2:
			return 101;
		case TURN_TYPE_ROUNDABOUT_EXIT_3:
			return 102;
		case TURN_TYPE_ROUNDABOUT_EXIT_4:
			return 103;
		case TURN_TYPE_ROUNDABOUT_EXIT_5:
			return 104;
		case TURN_TYPE_ROUNDABOUT_EXIT_6:
			return 105;
		case TURN_TYPE_ROUNDABOUT_EXIT_7:
			return 106;
		case TURN_TYPE_ROUNDABOUT_EXIT_8:
			return 107;
		case TURN_TYPE_ROUNDABOUT_EXIT_9:
			return 108;
		case TURN_TYPE_ROUNDABOUT_EXIT_10:
			return 109;
		case TURN_TYPE_ROUNDABOUT_EXIT_11:
			return 110;
		case TURN_TYPE_ROUNDABOUT_EXIT_12:
			return 111;
		case TURN_TYPE_ROUNDABOUT_EXIT_13:
			return 112;
		case TURN_TYPE_ROUNDABOUT_EXIT_14:
			return 113;
		case TURN_TYPE_ROUNDABOUT_EXIT_15:
			return 114;
		case TURN_TYPE_ROUNDABOUT_EXIT_16:
			return 115;
		case TURN_TYPE_ROUNDABOUT_EXIT_17:
			return 116;
		case TURN_TYPE_ROUNDABOUT_EXIT_18:
			return 117;
		case TURN_TYPE_ROUNDABOUT_EXIT_19:
			return 118;
		case TURN_TYPE_ROUNDABOUT_EXIT_20:
			return 119;
		case TURN_TYPE_ROUNDABOUT_EXIT_21:
			return 120;
		case TURN_TYPE_ROUNDABOUT_EXIT_22:
			return 121;
		case TURN_TYPE_ROUNDABOUT_EXIT_23:
			return 122;
		case TURN_TYPE_ROUNDABOUT_EXIT_24:
			return 123;
		case TURN_TYPE_ROUNDABOUT_EXIT_25:
			return 124;
		case TURN_TYPE_ROUNDABOUT_EXIT_26:
			return 125;
		case TURN_TYPE_ROUNDABOUT_EXIT_27:
			return 126;
		case TURN_TYPE_ROUNDABOUT_EXIT_28:
			return 127;
		case TURN_TYPE_ROUNDABOUT_EXIT_29:
			return 128;
		case TURN_TYPE_ROUNDABOUT_EXIT_30:
			return 129;
		case TURN_TYPE_ROUNDABOUT_EXIT_31:
			return 130;
		// Codes continue at 131, directly after exit 31 at 130.
		case TURN_TYPE_DEST_REACHED:
			return 131;
		case TURN_TYPE_DEST_REACHED_LEFT:
			return 132;
		case TURN_TYPE_DEST_REACHED_RIGHT:
			return 133;
		case TURN_TYPE_DEST_REACHED_NOT_DIRECTLY:
			return 134;
		case TURN_TYPE_KEEP_LEFT:
			return 135;
		case TURN_TYPE_KEEP_RIGHT:
			return 136;
		// Reached only by a constant that has no case above. -1 has no mapping back, so
		// mapIntToTurnType turns it into TURN_TYPE_STRAIGHT_ON.
		default:
			return -1;
		}
	}

	/**
	 * Inverse of mapTurnTypeToInt for codes 0 to 11 and 100 to 136. Every other value is accepted
	 * without an exception.
	 */
	public static TurnType mapIntToTurnType(int type) {
		switch (type) {
		case 0:
			return TurnType.TURN_TYPE_NONE;
		case 1:
			return TurnType.TURN_TYPE_STRAIGHT_ON;
		case 2:
			return TurnType.TURN_TYPE_TURN_HALF_LEFT;
		case 3:
			return TurnType.TURN_TYPE_TURN_LEFT;
		case 4:
			return TurnType.TURN_TYPE_TURN_SHARP_LEFT;
		case 5:
			return TurnType.TURN_TYPE_TURN_HALF_RIGHT;
		case 6:
			return TurnType.TURN_TYPE_TURN_RIGHT;
		case 7:
			return TurnType.TURN_TYPE_TURN_SHARP_RIGHT;
		case 8:
			return TurnType.TURN_TYPE_UTURN;
		case 9:
			return TurnType.TURN_TYPE_FOLLOW_MOTORWAY;
		case 10:
			return TurnType.TURN_TYPE_LEAVE_MOTORWAY;
		case 11:
			return TurnType.TURN_TYPE_CHANGE_MOTORWAY;
		case 100:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_1;
		case 101:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_2;
		case 102:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_3;
		case 103:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_4;
		case 104:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_5;
		case 105:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_6;
		case 106:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_7;
		case 107:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_8;
		case 108:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_9;
		case 109:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_10;
		case 110:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_11;
		case 111:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_12;
		case 112:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_13;
		case 113:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_14;
		case 114:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_15;
		case 115:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_16;
		case 116:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_17;
		case 117:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_18;
		case 118:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_19;
		case 119:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_20;
		case 120:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_21;
		case 121:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_22;
		case 122:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_23;
		case 123:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_24;
		case 124:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_25;
		case 125:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_26;
		case 126:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_27;
		case 127:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_28;
		case 128:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_29;
		case 129:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_30;
		case 130:
			return TurnType.TURN_TYPE_ROUNDABOUT_EXIT_31;
		case 131:
			return TurnType.TURN_TYPE_DEST_REACHED;
		case 132:
			return TurnType.TURN_TYPE_DEST_REACHED_LEFT;
		case 133:
			return TurnType.TURN_TYPE_DEST_REACHED_RIGHT;
		case 134:
			return TurnType.TURN_TYPE_DEST_REACHED_NOT_DIRECTLY;
		case 135:
			return TurnType.TURN_TYPE_KEEP_LEFT;
		case 136:
			return TurnType.TURN_TYPE_KEEP_RIGHT;
		}
		// Unknown codes, including negatives, 12 to 99 and anything above 136, decode as
		// TURN_TYPE_STRAIGHT_ON rather than TURN_TYPE_NONE. A bad code therefore cannot be told
		// apart from a real straight-on.
		return TurnType.TURN_TYPE_STRAIGHT_ON;
	}

	private AnnouncementType m_AnnouncementType;
	private TurnType m_FirstManeuverTurnType;
	/// Complete announcement utf-8 string that is meant to be
	/// spoken successively, i.e. as one sentence.
	/// Can be empty if other TTS libs are used which will take
	/// m_AnnouncementType and m_FirstManeuverTurnType for
	/// constructing the appropriate spoken information.
	/// E.g. "Maneuver in 1.5 kilometers, then turn right to remain on Dudenstrasse."
	private String m_PromptedString;


	@Override
	public int getSerializedSize() {
		// Integer.SIZE is in bits, so 32 * 2 / 8 gives 8 bytes for the two int codes, plus the
		// encoded string. This must match the fields read by deserialize.
		return (Integer.SIZE * 2) / 8 + SDKString.getSerializedSize(m_PromptedString);
	}

	@Override
	protected void deserialize(ByteBuffer msgBuffer) {
		// Fields are read in wire order from the buffer's current position, and each get advances
		// it. A code outside 0 to 5 throws ArrayIndexOutOfBoundsException. Fewer than 4 remaining
		// bytes throws BufferUnderflowException.
		m_AnnouncementType = AnnouncementType.values()[msgBuffer.getInt()];

		// Goes through the mapping rather than values(), so an unknown turn code becomes
		// TURN_TYPE_STRAIGHT_ON instead of throwing.
		m_FirstManeuverTurnType = mapIntToTurnType(msgBuffer.getInt());
		// The string is last on the wire. It is read only after both int codes have been consumed.
		m_PromptedString = SDKString.deserializeString(msgBuffer);
	}

	public AnnouncementType getAnnouncementType() {
		return m_AnnouncementType;
	}

	public TurnType getFirstManeuverTurnType() {
		return m_FirstManeuverTurnType;
	}

	public String getPromptedString() {
		return m_PromptedString;
	}



}
