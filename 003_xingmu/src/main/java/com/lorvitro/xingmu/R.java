package com.lorvitro.xingmu;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int button1=0x7f050008;
        public static final int button2=0x7f050009;
        public static final int button3=0x7f05000a;
        public static final int button4=0x7f05000b;
        public static final int button5=0x7f05000c;
        public static final int button6=0x7f05000d;
        public static final int button7=0x7f05000e;
        public static final int button8=0x7f05000f;
        public static final int textView1=0x7f050000;
        public static final int textView2=0x7f050001;
        public static final int textView3=0x7f050003;
        public static final int textView4=0x7f050004;
        public static final int textView5=0x7f050005;
        public static final int textView6=0x7f050006;
        public static final int textView8=0x7f050007;
        public static final int textview7=0x7f050002;
    }
    public static final class layout {
        public static final int explain=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int Advice=0x7f040003;
        public static final int CANCLE=0x7f040005;
        public static final int Explain=0x7f040016;
        public static final int OK=0x7f040004;
        public static final int SDcard=0x7f040001;
        public static final int Uninstall=0x7f040015;
        public static final int Uninstall_package=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int install_appstore=0x7f040011;
        public static final int install_launcher=0x7f040012;
        public static final int install_lockscreen=0x7f040014;
        public static final int install_pinyin=0x7f040013;
        public static final int install_voiceback=0x7f04000f;
        public static final int install_xingmuTTS=0x7f040010;
        public static final int pref_contact_information=0x7f04000e;
        public static final int textview1=0x7f040009;
        public static final int textview2=0x7f040008;
        public static final int textview3=0x7f04000a;
        public static final int textview4=0x7f04000b;
        public static final int textview5=0x7f04000c;
        public static final int textview6=0x7f04000d;
        public static final int textview7=0x7f040007;
        public static final int tv_Prompt=0x7f040006;
    }
}
