-- Stand-in for the app's XMPP server: Debian's prosody with the app's own server logic in
-- mod_pintel.lua. stubs/standins.sh fills in RUN_DIR and MODULE_DIR and starts it.
run_as_root = true
pidfile = "RUN_DIR/prosody.pid"
data_path = "RUN_DIR"
plugin_paths = { "MODULE_DIR" }
log = { info = "RUN_DIR/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "ping"; "register"; "smacks"; "offline"; "posix";
}
modules_disabled = { "s2s" }

authentication = "internal_plain"
storage = "memory"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0

VirtualHost "api.messaging.example"
	modules_enabled = { "pintel" }
