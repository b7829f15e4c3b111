#!/usr/bin/env python3
# Makes the binary files of the test catalog (src/test/resources/catalog) that the API server
# stand-in serves: tiny MP4 files (ftyp + moov/mvhd with timescale 1000 + a small mdat) whose
# duration the server and the media engine stand-in read, and 1x1 PNG images.
# Run from the repository root: python3 stubs/make_catalog_media.py
import os, struct, zlib

ROOT = 'src/test/resources/catalog'


def box(kind, payload):
    return struct.pack('>I', 8 + len(payload)) + kind + payload


def mp4(seconds):
    matrix = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    mvhd = box(b'mvhd', struct.pack('>IIIII', 0, 0, 0, 1000, seconds * 1000) + struct.pack('>IH', 0x10000, 0x100)
               + bytes(10) + matrix + bytes(24) + struct.pack('>I', 2))
    return box(b'ftyp', b'isom' + struct.pack('>I', 0x200) + b'isommp41') + box(b'moov', mvhd) + box(b'mdat', bytes(120))


def png():
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 1, 1, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b'\x00\xff\xff\xff')) + chunk(b'IEND', b''))


FILES = {
    'videos/101/high.mp4': mp4(10),
    'videos/101/low.mp4': mp4(10),
    'videos/102/high.mp4': mp4(20),
    'rooms/201/video.mp4': mp4(20),
    'rooms/201/page_0.png': png(),
    'rooms/201/page_1.png': png(),
    'rooms/201/expression/smile.png': png(),
}

for name, data in FILES.items():
    path = os.path.join(ROOT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)
