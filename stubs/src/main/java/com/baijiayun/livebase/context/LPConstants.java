// Stand-in for the maker's livebase library: LPConstants, the enums the SDK shares with it.
// Wire codes that the project shows are kept (definition strings, deploy order of HostConfig.HOSTS_WEB,
// user_type 0 = student); the others are this stand-in's own numbering.
package com.baijiayun.livebase.context;

public class LPConstants {

    /** Indexes HostConfig.HOSTS_WEB, built as {test, beta, www}. */
    public enum LPDeployType {
        Test(0), Beta(1), Product(2);
        private final int type;
        LPDeployType(int type) { this.type = type; }
        public int getType() { return type; }
    }

    public enum LPEndType {
        PC(0), iOS(1), Android(2), Web(3);
        private final int type;
        LPEndType(int type) { this.type = type; }
        public int getType() { return type; }
        /** The constant with this code, or null for an unknown code. */
        public static LPEndType from(int type) {
            for (LPEndType t : values()) if (t.type == type) return t;
            return null;
        }
    }

    public enum LPLinkType {
        TCP(0), UDP(1);
        private final int type;
        LPLinkType(int type) { this.type = type; }
        public int getType() { return type; }
    }

    public enum LPMediaType {
        Audio(0), Video(1);
        private final int type;
        LPMediaType(int type) { this.type = type; }
        public int getType() { return type; }
    }

    /** Watermark corner, clockwise from the top left. */
    public enum LPPosition {
        LEFT_TOP(1), RIGHT_TOP(2), RIGHT_BOTTOM(3), LEFT_BOTTOM(4);
        private final int position;
        LPPosition(int position) { this.position = position; }
        public int getPosition() { return position; }
        /** The constant with this code, or null for an unknown code. */
        public static LPPosition from(int position) {
            for (LPPosition p : values()) if (p.position == position) return p;
            return null;
        }
    }

    public enum LPRoomType {
        Multi(0), Single(1), SmallClass(2);
        private final int type;
        LPRoomType(int type) { this.type = type; }
        public int getType() { return type; }
    }

    public enum LPSpeakState {
        Free(0), Limit(1);
        private final int type;
        LPSpeakState(int type) { this.type = type; }
        public int getType() { return type; }
    }

    public enum LPUserState {
        Online(0), Busy(1), Leave(2), Invisible(3);
        private final int type;
        LPUserState(int type) { this.type = type; }
        public int getType() { return type; }
    }

    public enum LPUserType {
        Student(0), Teacher(1), Assistant(2), Visitor(3);
        private final int type;
        LPUserType(int type) { this.type = type; }
        public int getType() { return type; }
    }

    public enum MessageType { Text, Emoji, EmojiWithName, Image, Reward }

    /** Read by Gson from LPShapeModel.name, by constant name. */
    public enum ShapeType { Rect, Arrow, Doodle, Text, Point, Oval }

    /** Read by Gson from the room's "template", by constant name. */
    public enum TemplateType { DOUBLE_CAMERA }

    /** The definition names the video API uses (as in com.baijiayun.constant.VideoDefinition.from(String)). */
    public enum VideoDefinition {
        Low("low"), High("high"), SuperHD("superHD"), _720P("720p"), _1080P("1080p"), Audio("audio");
        private final String type;
        VideoDefinition(String type) { this.type = type; }
        public String getType() { return type; }
    }
}
