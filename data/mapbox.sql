-- Offline map pack for region 813: the one region the OfflineManager stand-in merges.
-- definition.bounds = [south, west, north, east], the same box as settings.mapbounds in xch.json.
CREATE TABLE regions (id INTEGER PRIMARY KEY, definition TEXT NOT NULL, description BLOB);
INSERT INTO regions (id, definition, description) VALUES (1,
 '{"style_url":"mapbox://styles/mapbox/streets-v11","bounds":[37.33,-6.05,37.45,-5.88],"min_zoom":10,"max_zoom":16,"pixel_ratio":1}',
 CAST('{"name":"Sevilla"}' AS BLOB));
