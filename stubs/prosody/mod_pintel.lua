-- Stand-in for the app's server logic: answers the app's <query xmlns='urn:xmpp:push:1'>
-- requests (PINs, conversations, notifications, image upload details, push tokens) and tells
-- the peers about deleted PINs and conversations. State is kept in memory.
local st = require "util.stanza";
local jid = require "util.jid";
local uuid = require "util.uuid".generate;
local hashes = require "util.hashes";
local base64 = require "util.encodings".base64.encode;

local xmlns = "urn:xmpp:push:1";
local host = module.host;
local bucket = module:get_option_string("pintel_bucket", "pintel-images");
local aws_key = "PINTELSTANDIN";
local aws_secret = uuid();

local pins = {};          -- pin -> owner's bare JID
local convos = {};        -- conversation id -> { pin_a, user_a, pin_b, user_b }
local tokens = {};        -- bare JID -> push token
local notifications = {}; -- conversation id -> { msg, priv, user }

-- A result (or, with a condition, an error) that echoes the opcode and the given fields.
local function reply(origin, stanza, opcode, fields, condition)
	local r = st.reply(stanza);
	r:tag("query", { xmlns = xmlns }):tag("action", { opcode = opcode }):up();
	for _, field in ipairs(fields or {}) do
		r:text_tag(field[1], field[2]);
	end
	r:up();
	if condition then
		r.attr.type = "error";
		r:tag("error", { type = "cancel" })
			:tag(condition, { xmlns = "urn:ietf:params:xml:ns:xmpp-stanzas" }):up():up();
	end
	origin.send(r);
	return true;
end

local function notice(to, element)
	module:send(st.message({ to = to, from = host, id = uuid() }):add_child(element));
end

local handlers = {};

function handlers.set_pin(user, q)
	local pin = q:get_child_text("pin");
	if not pin or (pins[pin] and pins[pin] ~= user) then
		return { { "pin", pin } }, "conflict";
	end
	pins[pin] = user;
	return { { "pin", pin } };
end

function handlers.delete_pin(user, q)
	local pin = q:get_child_text("pin");
	if not pin or pins[pin] ~= user then
		return { { "pin", pin } }, "item-not-found";
	end
	pins[pin] = nil;
	for cid, c in pairs(convos) do
		local peer = (c[1] == pin and c[4]) or (c[3] == pin and c[2]);
		if peer then
			notice(peer, st.stanza("deleted_pin", { xmlns = "jabber:client" })
				:text_tag("deleted_pin", pin):text_tag("screen", "del"));
			convos[cid] = nil;
		end
	end
	return { { "pin", pin } };
end

function handlers.pin_match(user, q)
	local pin = q:get_child_text("pin");
	local owner = pin and pins[pin];
	if not owner or owner == user then
		return { { "pin", pin } }, "item-not-found";
	end
	return { { "pin", owner } };
end

-- "1" with the caller's other pin: the caller already talks to that user with another own pin.
-- "2": mypin already talks to that user through another of the user's pins. "0": the
-- conversation between the two pins, made when new.
function handlers.check_convo(user, q)
	local mypin, otherpin = q:get_child_text("mypin"), q:get_child_text("otherpin");
	local other = jid.bare(q:get_child_text("user") or "");
	local function sides(c) return { { c[1], c[2], c[3], c[4] }, { c[3], c[4], c[1], c[2] } }; end
	for cid, c in pairs(convos) do
		for _, side in ipairs(sides(c)) do
			if side[1] == mypin and side[3] == otherpin then
				return { { "convoid", cid }, { "specialmessage", "0" }, { "MyOldPin", "" } };
			end
		end
	end
	for cid, c in pairs(convos) do
		for _, side in ipairs(sides(c)) do
			if side[2] == user and side[4] == other then
				if side[1] ~= mypin then
					return { { "convoid", cid }, { "specialmessage", "1" }, { "MyOldPin", side[1] } };
				end
				return { { "convoid", cid }, { "specialmessage", "2" }, { "MyOldPin", "" } };
			end
		end
	end
	local cid = uuid();
	convos[cid] = { mypin, user, otherpin, other };
	return { { "convoid", cid }, { "specialmessage", "0" }, { "MyOldPin", "" } };
end

function handlers.delete_conversation(user, q)
	local cid = q:get_child_text("cid");
	convos[cid or ""] = nil;
	notice(jid.join(q:get_child_text("otherid"), host), st.stanza("delete", { xmlns = "jabber:client" })
		:text_tag("pin", q:get_child_text("pin")):text_tag("cid", cid));
	return { { "cid", cid } };
end

function handlers.notification(user, q)
	local cid, msg, priv, to = q:get_child_text("cid"), q:get_child_text("msg"),
		q:get_child_text("priv"), q:get_child_text("user");
	notifications[cid or ""] = { msg, priv, to };
	return { { "cid", cid }, { "msg", msg }, { "priv", priv }, { "user", to } };
end

function handlers.register_device(user, q)
	tokens[user] = q:get_child_text("token");
	module:log("info", "push token of %s: %s", user, tokens[user]);
	return {};
end

-- An S3 browser-upload policy for the bucket, signed with this server's secret.
function handlers.get_s3_poilcy(user, q)
	local policy = base64(string.format('{"expiration":"%s","conditions":[{"bucket":"%s"},'
		.. '["starts-with","$key",""],{"acl":"private"},{"success_action_status":"201"}]}',
		os.date("!%Y-%m-%dT%H:%M:%SZ", os.time() + 3600), bucket));
	return { { "policy", policy }, { "signature", base64(hashes.hmac_sha1(aws_secret, policy)) },
		{ "bucket", bucket }, { "aws_key", aws_key } };
end

function handlers.get_signed_url(user, q)
	local key = q:get_child_text("key") or "";
	local expires = tostring(os.time() + 3600);
	local signature = base64(hashes.hmac_sha1(aws_secret, "GET\n\n\n" .. expires .. "\n/" .. bucket .. "/" .. key));
	local escape = function (s) return (s:gsub("[^%w%-_.~]", function (c) return string.format("%%%02X", c:byte()); end)); end
	return { { "url", string.format("https://%s.s3.amazonaws.com/%s?AWSAccessKeyId=%s&Expires=%s&Signature=%s",
		bucket, escape(key), aws_key, expires, escape(signature)) } };
end

local function handle(event)
	local origin, stanza = event.origin, event.stanza;
	local q = stanza:get_child("query", xmlns);
	local action = q:get_child("action");
	local opcode = action and action.attr.opcode;
	local handler = handlers[opcode];
	if not handler then
		return reply(origin, stanza, opcode or "", {}, "feature-not-implemented");
	end
	local fields, condition = handler(jid.bare(origin.full_jid), q);
	module:log("info", "%s from %s: %s", opcode, origin.full_jid, condition or "ok");
	return reply(origin, stanza, opcode, fields, condition);
end

module:hook("iq-set/self/" .. xmlns .. ":query", handle);
module:hook("iq-get/self/" .. xmlns .. ":query", handle);
module:hook("iq-set/host/" .. xmlns .. ":query", handle);
module:hook("iq-get/host/" .. xmlns .. ":query", handle);
