#!/bin/sh
# Rebuilds the binary region files of src/main/assets/map from the text sources in data/:
# xch.sqlite (schema.sql + content.sql), xch.mapbox (mapbox.sql), graphxch.zip (seville.osm via
# ImportGraph.java), picsxch.zip / bigpicsxch.zip (Pictures.java) and the manifest xch.json.
# Needs python3, java 17 and target/cp.txt (graphhopper-core and graphhopper-reader-osm 0.13.0).
set -e
cd "$(dirname "$0")/.."
OUT=src/main/assets/map ID=813 ENC=xch
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
mkdir -p $OUT
rm -f $OUT/$ENC.sqlite $OUT/$ENC.mapbox
python3 - $OUT/$ENC <<'PY' > "$TMP/uids"
import sqlite3, sys
for name, sql in ((".sqlite", ["schema.sql", "content.sql"]), (".mapbox", ["mapbox.sql"])):
    db = sqlite3.connect(sys.argv[1] + name)
    db.executescript("".join(open("data/" + f, encoding="utf-8").read() for f in sql))
    db.commit()
    db.execute("VACUUM")
    if name == ".sqlite":
        print(" ".join(str(r[0]) for r in db.execute("SELECT DISTINCT uid FROM points WHERE desc IS NOT NULL ORDER BY uid")))
    db.close()
PY
java -cp "$(cat target/cp.txt)" data/ImportGraph.java import data/seville.osm "$TMP/graph/offlineMap$ID-gh"
# route check: cathedral -> Santa Justa station, by car and on foot
java -cp "$(cat target/cp.txt)" data/ImportGraph.java check "$TMP/graph/offlineMap$ID-gh" 37.3858 -5.9931 37.3917 -5.9753
java data/Pictures.java "$TMP/pics/$ID" $(cat "$TMP/uids")
python3 - $OUT $ENC $ID "$TMP" <<'PY'
import hashlib, json, os, sys, zipfile
out, enc, rid, tmp = sys.argv[1:]
def pack(zip_name, root, prefix):
    with zipfile.ZipFile(os.path.join(out, zip_name), "w", zipfile.ZIP_DEFLATED) as z:
        for d, _, files in sorted(os.walk(os.path.join(root, prefix))):
            for f in sorted(files):
                info = zipfile.ZipInfo(os.path.relpath(os.path.join(d, f), root).replace(os.sep, "/"), (1980, 1, 1, 0, 0, 0))
                info.external_attr = 0o644 << 16
                z.writestr(info, open(os.path.join(d, f), "rb").read(), zipfile.ZIP_DEFLATED)
pack("graph%s.zip" % enc, tmp + "/graph", "offlineMap%s-gh" % rid)
pack("pics%s.zip" % enc, tmp + "/pics/" + rid, "204")
pack("bigpics%s.zip" % enc, tmp + "/pics/" + rid, "690")
size = lambda n: os.path.getsize(os.path.join(out, n))
mapbox = open(os.path.join(out, enc + ".mapbox"), "rb").read()
manifest = {"data": {"mapbox": [{"hash": hashlib.md5(mapbox).hexdigest(), "size": len(mapbox)}],
                     "sql": {"size": size(enc + ".sqlite")},
                     "maps": [{"type": "v4", "size": size("graph%s.zip" % enc)}],
                     "images": {"img204": {"size": size("pics%s.zip" % enc)}, "img690": {"size": size("bigpics%s.zip" % enc)}}},
            "settings": {"mapbounds": {"lu": -6.05, "ld": 37.33, "ru": 37.45, "rd": -5.88}}}
open(os.path.join(out, enc + ".json"), "w").write(json.dumps(manifest, indent=1) + "\n")
PY
ls -l $OUT
