package com.garmeza.sdk;

public final class R {
    public static final class anim {
        public static final int com_garmeza_bounce=0x7f040006;
        public static final int com_garmeza_progress_anim=0x7f040007;
        public static final int com_garmeza_slide_out_top=0x7f040008;
    }
    public static final class array {
        public static final int listentries=0x7f0f0000;
        public static final int listvalues=0x7f0f0001;
    }
    public static final class dimen {
        public static final int garmeza_notification_primary_text_size=0x7f0a0015;
        public static final int garmeza_notification_secondary_text_size=0x7f0a0016;
    }
    public static final class drawable {
        public static final int back=0x7f02006f;
        public static final int com_garmeza_app_icon=0x7f0200fa;
        public static final int com_garmeza_loading=0x7f0200fb;
        public static final int com_garmeza_redeem_logo_white_77x77=0x7f0200fc;
        public static final int ic_launcher=0x7f02019f;
        public static final int icon_more=0x7f0201d5;
        public static final int icon_more_46x46=0x7f0201d6;
        public static final int icon_used_46x46=0x7f0201e1;
        public static final int icon_used_80x60=0x7f0201e2;
        public static final int garmeza_logo_165x44=0x7f020208;
        public static final int menu=0x7f020215;
        public static final int selector_background_ics_blue=0x7f020271;
        public static final int tab_unselected_focused_example=0x7f0202b6;
        public static final int trophy=0x7f0202d0;
        public static final int trophy_completed=0x7f0202d1;
    }
    public static final class id {
        public static final int DescriptionLayout=0x7f0c016c;
        public static final int RedeemLayout=0x7f0c015c;
        public static final int accountSettingsEditTextEmail=0x7f0c013f;
        public static final int accountSettingsEditTextEmail2=0x7f0c0145;
        public static final int accountSettingsEditTextFirstName=0x7f0c0143;
        public static final int accountSettingsEditTextLastName=0x7f0c0144;
        public static final int accountSettingsFragment=0x7f0c015b;
        public static final int accountSettingsGarmezaSpacer2=0x7f0c0141;
        public static final int accountSettingsMergePointsButton=0x7f0c0140;
        public static final int accountSettingsPointsTextView=0x7f0c013c;
        public static final int accountSettingsTextView1=0x7f0c013b;
        public static final int accountSettingsTextView3=0x7f0c013e;
        public static final int accountSettingsTextView4=0x7f0c0142;
        public static final int accountSettingsTitleTextView=0x7f0c013a;
        public static final int accountSettingsUpdateInfoButton=0x7f0c0146;
        public static final int accountSettingslootsieSpacer1=0x7f0c013d;
        public static final int achievementDescription=0x7f0c014a;
        public static final int achievementIcon=0x7f0c0147;
        public static final int achievementName=0x7f0c0148;
        public static final int achievementPoints=0x7f0c0149;
        public static final int achievementsFragment=0x7f0c0158;
        public static final int achievementsPageAppTitle=0x7f0c014d;
        public static final int achievementsPageUserPoints=0x7f0c014e;
        public static final int apiURLText=0x7f0c0192;
        public static final int applicationText=0x7f0c0184;
        public static final int arrowImage=0x7f0c0155;
        public static final int btn=0x7f0c0154;
        public static final int buttonTerms=0x7f0c0163;
        public static final int buttonTerms1=0x7f0c0162;
        public static final int countryText=0x7f0c0189;
        public static final int dataCachedText=0x7f0c0191;
        public static final int descriptionTextView=0x7f0c016d;
        public static final int detailsButton=0x7f0c016a;
        public static final int deviceText=0x7f0c0186;
        public static final int editTextEmail=0x7f0c015e;
        public static final int firmwareText=0x7f0c0187;
        public static final int group_delete=0x7f0c04b4;
        public static final int ianLeft=0x7f0c014f;
        public static final int ianLeftImage=0x7f0c0151;
        public static final int ianRight=0x7f0c0150;
        public static final int idfaText=0x7f0c018b;
        public static final int idfvText=0x7f0c018c;
        public static final int imageButton=0x7f0c014b;
        public static final int imageView=0x7f0c014c;
        public static final int imageView2=0x7f0c0153;
        public static final int languageText=0x7f0c0188;
        public static final int locationText=0x7f0c018a;
        public static final int garmezaSpacer1=0x7f0c0171;
        public static final int garmezaSpacer2=0x7f0c0174;
        public static final int garmezaSpacer3=0x7f0c0177;
        public static final int garmezaSpacer4=0x7f0c017a;
        public static final int garmezaSpacer5=0x7f0c017d;
        public static final int garmezaSpacer6=0x7f0c0180;
        public static final int garmezaTermsSection1Text=0x7f0c0170;
        public static final int garmezaTermsSection1Title=0x7f0c016f;
        public static final int garmezaTermsSection2Text=0x7f0c0173;
        public static final int garmezaTermsSection2Title=0x7f0c0172;
        public static final int garmezaTermsSection3Text=0x7f0c0176;
        public static final int garmezaTermsSection3Title=0x7f0c0175;
        public static final int garmezaTermsSection4Text=0x7f0c0179;
        public static final int garmezaTermsSection4Title=0x7f0c0178;
        public static final int garmezaTermsSection5Text=0x7f0c017c;
        public static final int garmezaTermsSection5Title=0x7f0c017b;
        public static final int garmezaTermsSection6Text=0x7f0c017f;
        public static final int garmezaTermsSection6Title=0x7f0c017e;
        public static final int garmezaTermsSection7Text=0x7f0c0182;
        public static final int garmezaTermsSection7Title=0x7f0c0181;
        public static final int garmezaTermsTitleTextView=0x7f0c016e;
        public static final int menu_account=0x7f0c04b8;
        public static final int menu_achievments=0x7f0c04b5;
        public static final int menu_rewards=0x7f0c04b3;
        public static final int menu_terms=0x7f0c04b7;
        public static final int menu_version_info=0x7f0c04b6;
        public static final int nativeSDKVersionText=0x7f0c018f;
        public static final int notificationText=0x7f0c018e;
        public static final int platformText=0x7f0c0185;
        public static final int redeemButton=0x7f0c016b;
        public static final int rewardImageLayout=0x7f0c0166;
        public static final int rewardName=0x7f0c0168;
        public static final int rewardPageUserPoints=0x7f0c0165;
        public static final int rewardPoints=0x7f0c0169;
        public static final int reward_logo=0x7f0c0167;
        public static final int rewardsFragment=0x7f0c0157;
        public static final int scrollView=0x7f0c00ee;
        public static final int sendRewardButton=0x7f0c015f;
        public static final int tap_for_details=0x7f0c0156;
        public static final int templateText=0x7f0c018d;
        public static final int termsFragment=0x7f0c015a;
        public static final int text=0x7f0c0152;
        public static final int textView=0x7f0c0164;
        public static final int textViewEmailDescr=0x7f0c015d;
        public static final int textViewTerms1=0x7f0c0160;
        public static final int textViewTerms2=0x7f0c0161;
        public static final int title=0x7f0c0079;
        public static final int versionInfoFragment=0x7f0c0159;
        public static final int versionInfoListView=0x7f0c0193;
        public static final int versionInfoPageUserPoints=0x7f0c0183;
        public static final int webappVersionText=0x7f0c0190;
    }
    public static final class layout {
        public static final int com_garmeza_accountsettings_fragment=0x7f030044;
        public static final int com_garmeza_achievement_row=0x7f030045;
        public static final int com_garmeza_achievements=0x7f030046;
        public static final int com_garmeza_achievements_fragment=0x7f030047;
        public static final int com_garmeza_notification=0x7f030048;
        public static final int com_garmeza_page_border=0x7f030049;
        public static final int com_garmeza_reward_redeem=0x7f03004a;
        public static final int com_garmeza_rewards=0x7f03004b;
        public static final int com_garmeza_rewards_fragment=0x7f03004c;
        public static final int com_garmeza_rowlayout=0x7f03004d;
        public static final int com_garmeza_terms_fragment=0x7f03004e;
        public static final int com_garmeza_versioninfo_fragment=0x7f03004f;
    }
    public static final class menu {
        public static final int com_garmeza_menu=0x7f100000;
    }
    public static final class string {
        public static final int app_name=0x7f0d000d;
        public static final int garmeza_terms_section1_text=0x7f0d0015;
        public static final int garmeza_terms_section1_title=0x7f0d000e;
        public static final int garmeza_terms_section2_text=0x7f0d0016;
        public static final int garmeza_terms_section2_title=0x7f0d000f;
        public static final int garmeza_terms_section3_text=0x7f0d0017;
        public static final int garmeza_terms_section3_title=0x7f0d0010;
        public static final int garmeza_terms_section4_text=0x7f0d0018;
        public static final int garmeza_terms_section4_title=0x7f0d0011;
        public static final int garmeza_terms_section5_text=0x7f0d0019;
        public static final int garmeza_terms_section5_title=0x7f0d0012;
        public static final int garmeza_terms_section6_text=0x7f0d001a;
        public static final int garmeza_terms_section6_title=0x7f0d0013;
        public static final int garmeza_terms_section7_text=0x7f0d001b;
        public static final int garmeza_terms_section7_title=0x7f0d0014;
    }
    public static final class xml {
        public static final int account_preferences=0x7f060000;
        public static final int authenticator=0x7f060001;
        public static final int headers=0x7f060002;
        public static final int syncadapter=0x7f060004;
    }
}
