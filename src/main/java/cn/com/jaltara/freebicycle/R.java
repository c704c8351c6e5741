package cn.com.jaltara.freebicycle;

/* Aapt tool.
 *
 * This file is a generated file and contains references to all known
 * resources of an application. It is used by the compiler and other tools
 * to access them at runtime.
 */
public final class R {
    public static final class array {
        public static final int faq=0x7f040003;
        public static final int faq_ans=0x7f040004;
        public static final int mapmode=0x7f040002;
        public static final int point=0x7f040005;
        public static final int req_ans=0x7f040001;
        public static final int request=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bike=0x7f020000;
        public static final int btn_zoom_down=0x7f020001;
        public static final int btn_zoom_down_disabled=0x7f020002;
        public static final int btn_zoom_down_normal=0x7f020003;
        public static final int btn_zoom_down_pressed=0x7f020004;
        public static final int btn_zoom_up=0x7f020005;
        public static final int btn_zoom_up_disabled=0x7f020006;
        public static final int btn_zoom_up_normal=0x7f020007;
        public static final int btn_zoom_up_pressed=0x7f020008;
        public static final int here=0x7f020009;
        public static final int icon=0x7f02000a;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f060004;
        public static final int addressEditText=0x7f060003;
        public static final int idEditText=0x7f060001;
        public static final int layout=0x7f060000;
        public static final int mapview=0x7f060007;
        public static final int nameEditText=0x7f060002;
        public static final int zoomInButton=0x7f060005;
        public static final int zoomOutButton=0x7f060006;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int addpoint=0x7f030001;
        public static final int control=0x7f030002;
        public static final int main=0x7f030003;
        public static final int point=0x7f030004;
    }
    public static final class string {
        public static final int about=0x7f070015;
        public static final int aboutTitle=0x7f070002;
        public static final int aboutinfo=0x7f070001;
        public static final int addpoint=0x7f070013;
        public static final int address=0x7f07000b;
        public static final int addtip=0x7f07000e;
        public static final int app_name=0x7f070000;
        public static final int cancel=0x7f070004;
        public static final int code=0x7f070009;
        public static final int coordinate=0x7f07000a;
        public static final int eng_name=0x7f070006;
        public static final int faq=0x7f070011;
        public static final int init=0x7f07000f;
        public static final int loading=0x7f070018;
        public static final int mapmode=0x7f070014;
        public static final int mypoint=0x7f070016;
        public static final int needload=0x7f070010;
        public static final int nolocation=0x7f070017;
        public static final int nopoint=0x7f070008;
        public static final int noprovider=0x7f070019;
        public static final int ok=0x7f070003;
        public static final int point=0x7f07000d;
        public static final int request=0x7f070012;
        public static final int tip=0x7f07000c;
        public static final int update=0x7f070007;
        public static final int version=0x7f070005;
    }
}
