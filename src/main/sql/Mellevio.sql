-- Builds the Mellevio.db asset that DatabaseHelper copies on first start (doa.sql adds the Doa table).
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE KategoriIbadah (ID INTEGER PRIMARY KEY, Kategori TEXT);
INSERT INTO KategoriIbadah VALUES
 (1, 'Shalat Subuh'), (2, 'Shalat Dzuhur'), (3, 'Shalat Ashar'), (4, 'Shalat Maghrib'), (5, 'Shalat Isya'),
 (6, 'Membaca Al-Qur''an'), (7, 'Dzikir Pagi dan Petang'), (8, 'Sedekah');

-- One record per day and worship item; ID_date is formatted dd-MMMM-yyyy.
CREATE TABLE RecordIbadah (ID_date TEXT NOT NULL, Ibadah INTEGER NOT NULL, PRIMARY KEY (ID_date, Ibadah));

-- Places the app has been; the default place is 'on', rows saved later carry no status.
CREATE TABLE LokasiSaya (lokasi TEXT, latitude REAL, longitude REAL, altitude REAL, status TEXT);
INSERT INTO LokasiSaya (lokasi, latitude, longitude, altitude, status) VALUES
 ('Jakarta Pusat, DKI Jakarta', -6.1862, 106.8341, 8, 'on');

-- Reference places for naming a fix without the geocoding service.
CREATE TABLE DaftarLokasi (lokasi TEXT UNIQUE, latitude REAL, longitude REAL, altitude REAL);
INSERT INTO DaftarLokasi VALUES
 ('Jakarta Pusat, DKI Jakarta', -6.1862, 106.8341, 8),
 ('Bogor, Jawa Barat', -6.5971, 106.8060, 265),
 ('Bandung, Jawa Barat', -6.9175, 107.6191, 768),
 ('Semarang, Jawa Tengah', -6.9667, 110.4167, 4),
 ('Yogyakarta, DI Yogyakarta', -7.7956, 110.3695, 113),
 ('Surabaya, Jawa Timur', -7.2575, 112.7521, 5),
 ('Malang, Jawa Timur', -7.9666, 112.6326, 444),
 ('Denpasar, Bali', -8.6705, 115.2126, 4),
 ('Medan, Sumatera Utara', 3.5952, 98.6722, 25),
 ('Padang, Sumatera Barat', -0.9471, 100.4172, 3),
 ('Palembang, Sumatera Selatan', -2.9761, 104.7754, 8),
 ('Banda Aceh, Aceh', 5.5483, 95.3238, 5),
 ('Pontianak, Kalimantan Barat', -0.0263, 109.3425, 1),
 ('Banjarmasin, Kalimantan Selatan', -3.3186, 114.5944, 3),
 ('Makassar, Sulawesi Selatan', -5.1477, 119.4327, 5),
 ('Manado, Sulawesi Utara', 1.4748, 124.8421, 5),
 ('Mataram, Nusa Tenggara Barat', -8.5833, 116.1167, 18),
 ('Jayapura, Papua', -2.5337, 140.7181, 5);

CREATE TABLE Artikel (ID TEXT, Title TEXT, Date TEXT, Link TEXT, Content TEXT);
