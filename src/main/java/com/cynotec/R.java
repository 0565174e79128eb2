package com.cynotec;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    public static final class style {
        public static int AppBaseTheme=0x7f070015;
        public static int AppTheme=0x7f070016;
    }

    public static final class string {
        public static int abort_payment_process=0x7f06001f;
        public static int app_name=0x7f060011;
        public static int attention=0x7f060021;
        public static int cancel=0x7f060012;
        public static int certificateViewerTitle=0x7f060014;
        public static int certificate_details=0x7f060020;
        public static int certificate_pinning_text=0x7f060022;
        public static int common_name_cn_=0x7f060015;
        public static int expires_on=0x7f060019;
        public static int invalid_payment_url=0x7f06001d;
        public static int issued_by=0x7f06001b;
        public static int issued_on=0x7f060018;
        public static int issued_to=0x7f06001a;
        public static int leave_the_app_message=0x7f06001e;
        public static int organisation_o_=0x7f060016;
        public static int organisational_unit_ou_=0x7f060017;
        public static int title_activity_certificate=0x7f060013;
        public static int validity=0x7f06001c;
    }

    public static final class layout {
        public static int activity_sofort_web_view=0x7f030001;
        public static int fragment_certificate_dialog=0x7f030029;
        public static int fragment_sofort_web_view=0x7f03002a;
    }

    public static final class id {
        public static int btnCancel=0x7f050180;
        public static int container=0x7f050018;
        public static int edit_name=0x7f05016d;
        public static int ivCertIcon=0x7f05017e;
        public static int lbl_issuedBy_common_name=0x7f050174;
        public static int lbl_issuedBy_common_name_content=0x7f050175;
        public static int lbl_issuedBy_organisation=0x7f050176;
        public static int lbl_issuedBy_organisation_content=0x7f050177;
        public static int lbl_issuedBy_organisational_unit=0x7f050178;
        public static int lbl_issuedBy_organisational_unit_content=0x7f050179;
        public static int lbl_issuedTo_common_name=0x7f05016e;
        public static int lbl_issuedTo_common_name_content=0x7f05016f;
        public static int lbl_issuedTo_organisation=0x7f050170;
        public static int lbl_issuedTo_organisation_content=0x7f050171;
        public static int lbl_issuedTo_organisational_unit=0x7f050172;
        public static int lbl_issuedTo_organisational_unit_content=0x7f050173;
        public static int lbl_validity_notAfter=0x7f05017c;
        public static int lbl_validity_notAfter_content=0x7f05017d;
        public static int lbl_validity_notBefore=0x7f05017a;
        public static int lbl_validity_notBefore_content=0x7f05017b;
        public static int progressbarWebView=0x7f050181;
        public static int sofortWebView=0x7f050182;
        public static int tvUrl=0x7f05017f;
    }

    public static final class drawable {
        public static int ic_launcher=0x7f02007d;
        public static int ic_launcherold=0x7f02007e;
        public static int lock64=0x7f02009c;
        public static int lockev64=0x7f02009d;
    }
}
