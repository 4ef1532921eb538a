// Stand-in for the app's backend, which can't be had. One HTTPS server on 127.0.0.1:443 answers for
// api.example, backend.example, server.example, chat-backend.example and dating-api.example alike,
// with socket.io 4 (allowEIO3, for the app's socket.io-client 1.0.2) on the same server.
// Data lives in memory, seeded from data.json. Times are Unix seconds.
// Usage: node server.js OUTDIR [WATCH_PID]   (OUTDIR holds key.pem and cert.pem; uploads go to
// OUTDIR/uploads; with a non-zero WATCH_PID the server exits once that process is gone)
'use strict';
const fs = require('fs'), path = require('path'), https = require('https'), crypto = require('crypto');
const Busboy = require('busboy');
const { Server } = require('socket.io');

const OUT = path.resolve(process.argv[2] || '.'), WATCH = Number(process.argv[3] || 0);
const UPLOADS = path.join(OUT, 'uploads');
fs.mkdirSync(UPLOADS, { recursive: true });
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const db = { users: new Map(), tokens: new Map(), reviews: [], visits: [], reports: [], devices: new Map(),
  messages: [], likes: [], socketVisits: [] };
// The seeded people count as online from the server's start.
for (const u of seed.users) db.users.set(u._id, { block: [], online: String(Math.floor(Date.now() / 1000)), ...u });

class HttpError extends Error { constructor(status, msg) { super(msg); this.status = status; } }
const fail = (status, msg) => { throw new HttpError(status, msg); };
const now = () => Math.floor(Date.now() / 1000);
const newId = () => crypto.randomBytes(12).toString('hex');
const secs = t => { t = Number(t); return !t ? now() : t > 1e11 ? Math.floor(t / 1000) : Math.floor(t); };
const str = v => (v === undefined || v === null ? '' : String(v));
const user = id => db.users.get(str(id)) || fail(404, 'user not found');
const self = (id, me) => (id ? user(id) : me);
const url = file => `https://api.example/uploads/${file}`;
// "MM/dd/yyyy" -> Unix seconds (UTC) as a string; digits stay; anything else -> ''.
const birthday = s => {
  const m = str(s).match(/^(\d{1,2})\/(\d{1,2})\/(\d{4})$/);
  return m ? String(Date.UTC(+m[3], m[1] - 1, +m[2]) / 1000) : /^-?\d+$/.test(str(s)) ? str(s) : '';
};
const age = b => {
  const d = new Date(Number(b) * 1000), t = new Date();
  if (str(b) === '' || isNaN(d)) return NaN;
  const before = t.getUTCMonth() < d.getUTCMonth() || (t.getUTCMonth() === d.getUTCMonth() && t.getUTCDate() < d.getUTCDate());
  return t.getUTCFullYear() - d.getUTCFullYear() - (before ? 1 : 0);
};
const pos = u => (str(u.lat) !== '' && str(u.long) !== '' && isFinite(u.lat) && isFinite(u.long) ? [+u.lat, +u.long] : null);
const metres = (a, b) => {
  const r = x => (x * Math.PI) / 180;
  const h = Math.sin(r(b[0] - a[0]) / 2) ** 2 + Math.cos(r(a[0])) * Math.cos(r(b[0])) * Math.sin(r(b[1] - a[1]) / 2) ** 2;
  return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
};
const lang = s => str(s).toLowerCase().split(/[_-]/)[0];
// Compatibility: number1 shared hobby words, number2 closeness of age, number3 shared work/education words.
const words = s => new Set(str(s).toLowerCase().split(/[^\p{L}\p{N}]+/u).filter(w => w.length > 2));
const overlap = (a, b) => {
  const A = words(a), B = words(b), all = new Set([...A, ...B]);
  return all.size ? Math.round((100 * [...A].filter(w => B.has(w)).length) / all.size) : 0;
};
const compat = (a, b) => {
  const gap = Math.abs(age(a.birthday) - age(b.birthday));
  return { number1: overlap(a.hobbies, b.hobbies), number2: isNaN(gap) ? 0 : Math.max(0, 100 - 10 * gap),
    number3: overlap(`${str(a.work)} ${str(a.education)}`, `${str(b.work)} ${str(b.education)}`) };
};
const blocked = (a, b) => a.block.includes(b._id) || b.block.includes(a._id);
const pair = (a, b) => m => (m.user === a && m.recipient === b) || (m.user === b && m.recipient === a);
const withMsg = (o, u) => {
  const m = db.messages.filter(pair(o._id, u._id)).pop();
  return m ? { ...o, message: { message: m.message, recipient: m.recipient, seen: String(m.seen), time: String(m.time) } } : { ...o };
};
const reviewed = (a, b, result) => db.reviews.some(r => r.user === a && r.target === b && (!result || r.result === result));
const setFields = (u, b, map) => { for (const [k, f] of Object.entries(map)) if (b[k] !== undefined && b[k] !== null) u[f] = str(b[k]); };

let io;
const addMessage = d => {
  const m = { _id: newId(), user: str(d.user), recipient: str(d.recipient), message: str(d.message), picture: str(d.picture),
    username: str(d.username), time: secs(d.time), seen: false };
  db.messages.push(m);
  io.emit('server:message', m);
  return m;
};
const record = (list, b, replace) => {
  if (!b.user || !b.target) fail(400, 'user and target required');
  user(b.user); user(b.target);
  if (replace) for (let i = list.length - 1; i >= 0; i--) if (list[i].user === b.user && list[i].target === b.target) list.splice(i, 1);
  list.push({ user: str(b.user), target: str(b.target), result: str(b.result), time: now() });
  return { message: 'ok' };
};

// Handlers get (query, body fields, authorised user, uploaded files {field: stored file name}).
const R = {
  'POST /api/user/signin': (q, b) => {
    const all = [...db.users.values()];
    let u = (b.facebookId && all.find(x => x.facebookId === str(b.facebookId))) || (b.email && all.find(x => x.email === str(b.email)));
    if (!u) {
      u = { _id: newId(), block: [], paytimeAndroid: 0, birthday: birthday(b.birthday) || '791685555' };
      setFields(u, b, { first_name: 'first_name', last_name: 'last_name', email: 'email', facebookId: 'facebookId', picture: 'picture',
        gender: 'gender', education: 'education', work: 'work', hobbies: 'hobbies', locale: 'language' });
      db.users.set(u._id, u);
    }
    const token = crypto.randomBytes(24).toString('hex');
    db.tokens.set(token, u._id);
    return { _id: u._id, token };
  },
  'GET /api/user/me': (q, b, me) => ({ data: { locationUrl: '', ...self(q._id, me) } }),
  'GET /api/user/user/terms': () => ({ data: seed.terms }),
  'POST /api/user/relate2': (q, b, me) => {
    const u = self(q._id || b._id, me);
    if (b.lat !== undefined && b.long !== undefined) { u.lat = str(b.lat); u.long = str(b.long); }
    const here = pos(u), ranged = b.distanceTop !== undefined || b.distanceDown !== undefined;
    const out = [];
    for (const o of db.users.values()) {
      if (o === u || blocked(u, o) || reviewed(u._id, o._id)) continue;
      if (b.gender && o.gender !== b.gender) continue;
      if (b.locale && lang(o.language) !== lang(b.locale)) continue;
      const a = age(o.birthday);
      if ((b.ageTop !== undefined || b.ageDown !== undefined) && !(a >= Number(b.ageDown ?? 0) && a <= Number(b.ageTop ?? Infinity))) continue;
      const there = pos(o), d = here && there ? metres(here, there) : null;
      if (ranged && !(d !== null && d >= Number(b.distanceDown ?? 0) && d <= Number(b.distanceTop ?? Infinity))) continue;
      out.push({ ...withMsg(o, u), ...(d === null ? {} : { distance: d }), ...compat(u, o) });
    }
    return out.sort((x, y) => (x.distance ?? Infinity) - (y.distance ?? Infinity));
  },
  'POST /api/user/distance': (q, b, me) => {
    const u = self(b._id, me), o = user(b.target || q._id), p = pos(u), t = pos(o);
    return { distance: p && t ? metres(p, t) : 0, ...compat(u, o) };
  },
  'POST /api/user/review': (q, b) => record(db.reviews, b, true),
  'POST /api/user/visit': (q, b) => record(db.visits, b),
  'POST /api/user/report': (q, b) => record(db.reports, b),
  'POST /api/user/block': (q, b, me) => {
    const u = self(b._id, me), id = str(b.blockid), i = u.block.indexOf(id);
    if (!id) fail(400, 'blockid required');
    if (i >= 0) u.block.splice(i, 1); else u.block.push(id);
    return { data: u };
  },
  'POST /api/user/photo': (q, b, me) => {
    const u = self(b._id, me), t = Number(b.type);
    if (!Number.isInteger(t) || t < 0 || t > 4 || str(b.type) === '') fail(400, 'type 0..4 required');
    u[t ? `picture${t}` : 'picture'] = '';
    return u;
  },
  'POST /api/user/delete': (q, b, me) => {
    const id = self(b._id, me)._id;
    db.users.delete(id);
    db.devices.delete(id);
    for (const [t, uid] of db.tokens) if (uid === id) db.tokens.delete(t);
    for (const k of ['reviews', 'visits', 'reports', 'messages', 'likes', 'socketVisits'])
      db[k] = db[k].filter(r => r.user !== id && r.target !== id && r.recipient !== id);
    for (const o of db.users.values()) o.block = o.block.filter(x => x !== id);
    return { message: 'deleted' };
  },
  'POST /api/user/location': (q, b, me) => {
    const u = self(b._id, me);
    setFields(u, b, { location: 'location', url: 'locationUrl', startDate: 'startDate', endDate: 'endDate' });
    return u;
  },
  'POST /api/user/search': (q, b, me) => {
    const u = self(b._id, me);
    setFields(u, b, { search: 'search', startDate: 'startDateSearch', endDate: 'endDateSearch' });
    return u;
  },
  'POST /api/user/token/android': (q, b, me) => {
    db.devices.set(self(b._id, me)._id, str(b.device));
    return { message: 'ok' };
  },
  'POST /api/user/edit': (q, b, me, files) => {
    const u = self(b._id, me);
    setFields(u, b, { name: 'first_name', work: 'work', hobbies: 'hobbies', about: 'about', education: 'education', locale: 'language',
      gender: 'gender', payableAndroid: 'payableAndroid', paidAndroid1Day: 'paidAndroid1Day' });
    if (birthday(b.birthday)) u.birthday = birthday(b.birthday);
    if (b.paytimeAndroid !== undefined) u.paytimeAndroid = parseInt(b.paytimeAndroid, 10) || 0;
    for (const [k, f] of Object.entries(files)) if (/^picture[1-4]?$/.test(k)) u[k] = url(f);
    return u;
  },
  'POST /api/user/picture': (q, b, me, files) => {
    if (!b.myId || !b.userid) fail(400, 'myId and userid required');
    const m = addMessage({ user: b.myId, recipient: b.userid, message: b.message, username: b.name,
      picture: files.picture ? url(files.picture) : '' });
    return { myId: m.user, userid: m.recipient, name: str(b.name), username: str(b.username), message: m.message, picture: m.picture };
  },
  'GET /api/user/messages': q => db.messages.filter(pair(str(q.id), str(q.userid)))
    .map(m => ({ ...m, gender: str((db.users.get(m.user) || {}).gender) })),
  'GET /api/user/seen': q => {
    let n = 0;
    for (const m of db.messages) if (m.user === q.userid && m.recipient === q.id && !m.seen) { m.seen = true; n++; }
    return { message: 'ok', seen: n };
  },
  'GET /api/user/accepted': (q, b, me) => {
    const u = self(q._id, me);
    return [...db.users.values()].filter(o => o !== u && reviewed(u._id, o._id, 'yes') && reviewed(o._id, u._id, 'yes') && !blocked(u, o))
      .map(o => withMsg(o, u));
  },
};

const IMAGE = { '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.png': 'image/png', '.gif': 'image/gif', '.webp': 'image/webp' };
const readBody = req => new Promise((resolve, reject) => {
  const type = str(req.headers['content-type']);
  if (type.startsWith('multipart/form-data')) {
    const fields = {}, files = {}, writes = [];
    const bb = Busboy({ headers: req.headers });
    bb.on('field', (k, v) => { fields[k] = v; });
    bb.on('file', (k, stream, info) => {
      const ext = path.extname(str(info.filename)).toLowerCase(), name = newId() + (IMAGE[ext] ? ext : '.jpg');
      const file = path.join(UPLOADS, name);
      writes.push(new Promise((ok, ko) => stream.pipe(fs.createWriteStream(file)).on('error', ko).on('finish', () => {
        if (fs.statSync(file).size) files[k] = name; else fs.unlinkSync(file);
        ok();
      })));
    });
    bb.on('close', () => Promise.all(writes).then(() => resolve({ fields, files }), reject));
    bb.on('error', e => reject(new HttpError(400, e.message)));
    req.pipe(bb);
    return;
  }
  const chunks = [];
  req.on('data', c => chunks.push(c)).on('error', reject).on('end', () => {
    const s = Buffer.concat(chunks).toString('utf8');
    if (!s.trim()) return resolve({ fields: {}, files: {} });
    if (type.includes('urlencoded')) return resolve({ fields: Object.fromEntries(new URLSearchParams(s)), files: {} });
    try {
      const f = JSON.parse(s);
      resolve({ fields: f && typeof f === 'object' && !Array.isArray(f) ? f : {}, files: {} });
    } catch (e) { reject(new HttpError(400, 'body is not JSON')); }
  });
});

const key = fs.readFileSync(path.join(OUT, 'key.pem')), cert = fs.readFileSync(path.join(OUT, 'cert.pem'));
const server = https.createServer({ key, cert }, async (req, res) => {
  const head = (status, headers) => {
    console.log(new Date().toISOString(), req.headers.host, req.method, req.url, status);
    res.writeHead(status, headers);
  };
  const send = (status, body) => {
    head(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(body));
  };
  try {
    const u = new URL(req.url, 'https://api.example');
    if (req.method === 'GET' && u.pathname.startsWith('/uploads/')) {
      const name = path.basename(decodeURIComponent(u.pathname.slice(9))), file = path.join(UPLOADS, name);
      const stat = name && fs.existsSync(file) && fs.statSync(file);
      if (!stat || !stat.isFile()) fail(404, 'no such upload');
      head(200, { 'Content-Type': IMAGE[path.extname(name)] || 'application/octet-stream', 'Content-Length': stat.size });
      return fs.createReadStream(file).pipe(res);
    }
    const route = `${req.method} ${u.pathname.replace(/\/+$/, '')}`, handler = R[route];
    if (!handler) fail(404, 'not found');
    let me;
    if (route !== 'POST /api/user/signin') {
      me = db.users.get(db.tokens.get(str(req.headers.authorization).replace(/^Bearer\s+/i, '')));
      if (!me) fail(401, 'unauthorized');
      me.online = String(now());
    }
    const { fields, files } = await readBody(req);
    send(200, handler(Object.fromEntries(u.searchParams), fields, me, files));
  } catch (e) {
    if (!e.status) console.error(e);
    send(e.status || 500, { message: e.message });
  }
});

io = new Server(server, { allowEIO3: true });
io.on('connection', s => {
  const obj = d => (typeof d === 'string' ? JSON.parse(d) : d || {});
  const rec = d => ({ user: str(d.user), recipient: str(d.recipient), username: str(d.username), recipientname: str(d.recipientname), time: secs(d.time) });
  s.on('client:message', d => { try { addMessage(obj(d)); } catch (e) { console.error(e); } });
  s.on('client-like:message', d => { try { db.likes.push(rec(obj(d))); } catch (e) { console.error(e); } });
  s.on('client-visit:message', d => { try { db.socketVisits.push(rec(obj(d))); } catch (e) { console.error(e); } });
});

server.listen(443, '127.0.0.1', () => console.log(`backend stand-in on https://127.0.0.1:443, data in ${OUT}`));
if (WATCH) setInterval(() => { try { process.kill(WATCH, 0); } catch (e) { if (e.code === 'ESRCH') process.exit(0); } }, 1000);
