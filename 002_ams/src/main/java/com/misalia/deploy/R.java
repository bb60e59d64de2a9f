package com.misalia.deploy;

public final class R {
    public static final class color {
        public static final int background_color=0x7f070000;
    }
    public static final class drawable {
        public static final int ic_dialog_alert=0x7f020053;
        public static final int ic_dialog_info=0x7f020054;
        public static final int ic_launcher=0x7f020055;
        public static final int ic_menu_account_list=0x7f020057;
        public static final int ic_menu_allegro_holo_dark=0x7f020058;
        public static final int ic_menu_archive=0x7f020059;
        public static final int ic_menu_barcode_holo_dark=0x7f02005a;
        public static final int ic_menu_barcode_holo_dark_0=0x7f02005b;
        public static final int ic_menu_block=0x7f02005c;
        public static final int ic_menu_copy=0x7f02005d;
        public static final int ic_menu_copy_holo_dark=0x7f02005e;
        public static final int ic_menu_find_holo_dark=0x7f02005f;
        public static final int ic_menu_info_details=0x7f020060;
        public static final int ic_menu_login=0x7f020061;
        public static final int ic_menu_manage=0x7f020062;
        public static final int ic_menu_mapmode=0x7f020063;
        public static final int ic_menu_refresh=0x7f020064;
        public static final int ic_menu_stop=0x7f020065;
        public static final int ic_sysbar_quicksettings=0x7f020066;
    }
    public static final class id {
        public static final int barcode=0x7f0a0018;
        public static final int password=0x7f0a001b;
    }
    public static final class layout {
        public static final int barcode_entry=0x7f030005;
        public static final int cleanup_prompt_min=0x7f030007;
    }
    public static final class string {
        public static final int app_description=0x7f080001;
        public static final int app_name=0x7f080002;
        public static final int cancel=0x7f080007;
        public static final int cannot_deploy=0x7f080008;
        public static final int collecting_logs_=0x7f080009;
        public static final int component_cello=0x7f08000b;
        public static final int component_gelato=0x7f08000c;
        public static final int contact_developer=0x7f08000d;
        public static final int continue_btn=0x7f08000e;
        public static final int copyright=0x7f08000f;
        public static final int date_format=0x7f080010;
        public static final int date_time_format=0x7f080011;
        public static final int deploying_=0x7f080012;
        public static final int ds_invalid=0x7f08001f;
        public static final int ds_unreachable=0x7f080020;
        public static final int error=0x7f080022;
        public static final int fault_report_message_template=0x7f080029;
        public static final int hello=0x7f08002a;
        public static final int invalid_component=0x7f08002c;
        public static final int no=0x7f08003a;
        public static final int nothing_installed=0x7f08003b;
        public static final int please_restart_application=0x7f08003e;
        public static final int please_wait_for_restart_=0x7f08003f;
        public static final int powered_by=0x7f080040;
        public static final int prompt_access_password=0x7f080041;
        public static final int prompt_clear=0x7f080042;
        public static final int prompt_clear_password=0x7f080043;
        public static final int prompt_enter_barcode=0x7f080044;
        public static final int prompt_install_zxing=0x7f080045;
        public static final int prompt_manual_barcode_enter=0x7f080046;
        public static final int prompt_update=0x7f080047;
        public static final int removing_=0x7f080048;
        public static final int rs_service_name=0x7f080049;
        public static final int runtime_activity_name=0x7f08004a;
        public static final int runtime_service_name=0x7f08004b;
        public static final int service_listener_name=0x7f08004d;
        public static final int settings_about=0x7f08004e;
        public static final int settings_amp_client_version=0x7f08004f;
        public static final int settings_appinfo=0x7f080050;
        public static final int settings_appinfo_sum_full=0x7f080051;
        public static final int settings_components=0x7f080052;
        public static final int settings_components_sum=0x7f080053;
        public static final int settings_customer_id=0x7f080054;
        public static final int settings_customer_id_change_sum=0x7f080055;
        public static final int settings_customer_id_sum=0x7f080056;
        public static final int settings_reinstall_shortcut=0x7f080057;
        public static final int settings_reinstall_shortcut_sum=0x7f080058;
        public static final int settings_send_logs=0x7f080059;
        public static final int settings_send_logs_sum=0x7f08005a;
        public static final int settings_service=0x7f08005b;
        public static final int settings_synchronize=0x7f08005c;
        public static final int settings_synchronize_sum=0x7f08005d;
        public static final int settings_update_over_wwan=0x7f08005e;
        public static final int settings_update_over_wwan_sum=0x7f08005f;
        public static final int settings_update_roaming=0x7f080060;
        public static final int settings_update_roaming_sum=0x7f080061;
        public static final int setup_activity_name=0x7f080062;
        public static final int toast_barcode_invalid=0x7f08006a;
        public static final int toast_google_store_error=0x7f08006b;
        public static final int toast_invalid_password=0x7f08006c;
        public static final int toast_log_colection_error=0x7f08006d;
        public static final int toast_noscanner=0x7f08006e;
        public static final int toast_scan_cancelled=0x7f08006f;
        public static final int toast_up_to_date=0x7f080070;
        public static final int try_again_later=0x7f080071;
        public static final int unknown=0x7f080072;
        public static final int unknown_customer_id=0x7f080073;
        public static final int update_activity_name=0x7f080074;
        public static final int version_info_with_date=0x7f080075;
        public static final int yes=0x7f080076;
    }
    public static final class style {
        public static final int PreferencesTheme=0x7f050002;
    }
    public static final class xml {
        public static final int about=0x7f040000;
        public static final int components=0x7f040001;
        public static final int settings=0x7f040002;
    }
}
