#!/usr/bin/env python3
"""Builds every resource the game loads into src/main/resources.

Run from the project root:  python3 tools/make_resources.py
Standard library only. The .pak archives are packed by ../shared/tools/pak.py.

What is built (in the layouts that GameScreen.java, ResourceArchive.java, SpriteFrames.java and
Actor.java read):
  /lg.pak   npc.spr npc.sps drugs.arm drugs.ars, the farm and pasture maps with their _sc.o
            trigger files, and the scripts they run
  /co.pak   start.s sleep.s end.s jiantou.png ad.png (the new game, bedtime and ending
            scripts: the run loop falls back to co.pak for them)
  /ma.pak   the four title pictures loadMainAssets asks it for;  /02.pak  empty
  *.bin     sprites in SpriteFrames' layout (hero, villager, shop keeper, cow, calf, hen, chick,
            title cursor zi.bin, jiantou.bin)
  *.png     blank placeholders: transparent or one flat colour, sized where the code splits or
            measures them
  /start.mid  a short valid MIDI file

Scripts: UTF-8 with a leading BOM (getString drops the first character), lines ended by CR,
arguments split on ASCII ',' with no spaces. Every trigger (door, stall, board, bed) is a
blocked block of tiles with a hit box of the same size in the map's _sc.o: walking never
enters it, so only the fire key runs it (from just below the block: the fire test looks for
the hit box holding the top-left corner of the hero's sprite, in map pixels).
"""
import os
import struct
import subprocess
import sys
import tempfile
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src', 'main', 'resources')
PAK = os.path.join(ROOT, '..', 'shared', 'tools', 'pak.py')
BOM = b'\xef\xbb\xbf'


# ---------------------------------------------------------------- PNG
def png(w, h, rgba=(0, 0, 0, 0)):
    """A w x h PNG of one colour (r, g, b, a); the default is fully transparent."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\x00' + bytes(rgba) * w
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9))
            + chunk(b'IEND', b''))


def png_strip(tile_w, tile_h, colours):
    """One row of tiles, each tile one flat colour (a tileset for the maps)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\x00' + b''.join(bytes(c) * tile_w for c in colours)
    w = tile_w * len(colours)
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, tile_h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * tile_h, 9))
            + chunk(b'IEND', b''))


def rgb(c, a=255):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)


# ---------------------------------------------------------------- text
def text(s):
    """BOM + UTF-8 (getString drops the first character)."""
    return BOM + s.encode('utf-8')


def script(body):
    """A script: BOM, lines ended by CR. Blank lines and '#' comment lines are dropped here."""
    lines = [l.strip() for l in body.strip('\n').split('\n')]
    lines = [l for l in lines if l and not l.startswith('#')]
    for l in lines:
        assert ', ' not in l and ' ,' not in l, l
    return BOM + ''.join(l + '\r' for l in lines).encode('utf-8')


def talk(who, words):
    """Script command '5': a talk box at the bottom, no portrait, every keyword arg present."""
    return '5%s,%s,false,0,,0,0,0,0,,0,,0,,0,,0,0' % (who, words)


def note(words, ms=2000):
    """Script command '6': a timed message box."""
    return '6%s,false,%d,,0,,0,,0,,0' % (words, ms)


# ---------------------------------------------------------------- sprites (.bin)
def sprite(prims, frames, anims):
    """SpriteFrames layout behind the 10-byte header GameScreen.loadAnimation skips.
    prims: [(shape, w, h, 0xRRGGBB)], frames: [[(prim, dx, dy)]],
    anims: [([(frame, hold)], flags, (e0, e1, e2, e3))]."""
    b = b'\x00\x00\x00\x00' + struct.pack('>H', 1) + struct.pack('>i', 10)
    b += struct.pack('>b', 0)                                   # no image modules
    b += struct.pack('>H', len(prims))
    for shape, w, h, colour in prims:
        b += struct.pack('>hhhi', shape, w, h, colour)
    b += struct.pack('>H', 0)                                   # no region sets
    b += struct.pack('>H', len(frames))
    for parts in frames:
        b += struct.pack('>Bh', 0, len(parts))
        for prim, dx, dy in parts:
            b += struct.pack('>Bhhhh', 0, prim, 0, dx, dy)      # type 0 = primitive
    b += struct.pack('>H', len(anims))
    for keys, flags, extra in anims:
        assert keys
        b += struct.pack('>B', len(keys))
        for frame, hold in keys:
            b += struct.pack('>hh', frame, hold)
        b += struct.pack('>B', flags) + struct.pack('>hhhh', *extra)
    return b


FILL = 0x10          # fillRect
STEP = 4             # pixels per step: anim 0 moves 4 << 8 in 8.8 fixed point (divides 16)


def walker(w, h, body, mark, tools=None):
    """A sprite with the 20 animations Actor uses: 0-3 walk (frame 1 up, 2 down, 3 right,
    4 left), 4-7 idle, 8-19 tool actions of frames 5-16 (weeding, watering, fishing; frame f
    faces like frame (f - 5) % 4 + 1). Each frame is the body plus a 4x4 mark on the facing
    side, and in tool frames a square in the tool's colour."""
    m = 4
    prims = [(FILL, w, h, body), (FILL, m + 1, m + 1, mark)]
    side = [((w - m) // 2, 0), ((w - m) // 2, h - m - 1), (w - m - 1, (h - m) // 2), (0, (h - m) // 2)]
    frames = [[(0, 0, 0), (1, x, y)] for x, y in side]
    anims = []
    move = [(2, (0, -STEP << 8, 0, 0)), (2, (0, STEP << 8, 0, 0)),
            (1, (STEP << 8, 0, 0, 0)), (1, (-STEP << 8, 0, 0, 0))]
    for d in range(4):
        anims.append(([(d, 0)], move[d][0], move[d][1]))
    for d in range(4):
        anims.append(([(d, 0)], 0, (0, 0, 0, 0)))
    tool_colours = tools or [body, body, body]
    for t, colour in enumerate(tool_colours):
        prims.append((FILL, 7, 7, colour))
        for d in range(4):
            frames.append([(0, 0, 0), (1, side[d][0], side[d][1]), (len(prims) - 1, (w - 6) // 2, (h - 6) // 2)])
    for t in range(3):
        for d in range(4):
            f = 4 + t * 4 + d
            if t < 2:
                anims.append(([(f, 3), (d, 1)], 0, (0, 0, 0, 0)))   # weeding, watering
            else:
                anims.append(([(f, 20)], 0, (0, 0, 0, 0)))         # fishing: held while the line is out
    assert len(anims) == 20
    return sprite(prims, frames, anims)


def title_cursor():
    """zi.bin: 5 animations, one per title row (new game, continue, help, about, quit); each
    shows a bar at its own place under the screen centre."""
    colours = [0xF0C040, 0x60C0F0, 0x80E080, 0xE080E0, 0xF06060]
    prims = [(FILL, 40, 12, c) for c in colours]
    frames = [[(i, -110 + 45 * i, -10)] for i in range(5)]
    anims = [([(i, 0)], 0, (0, 0, 0, 0)) for i in range(5)]
    return sprite(prims, frames, anims)


def empty_sprite(n_anims):
    """A sprite that draws nothing, with n_anims animations (jiantou.bin: 0 and 1 are used)."""
    return sprite([], [[]], [([(0, 0)], 0, (0, 0, 0, 0)) for _ in range(n_anims)])


# ---------------------------------------------------------------- maps (.map, _sc.o)
GRASS, SOIL, WATER, WALL = 0, 1, 2, 3
TILESET = 'tile.png'


class Map:
    def __init__(self, cols, rows):
        self.cols, self.rows = cols, rows
        self.ground = [[GRASS] * cols for _ in range(rows)]
        self.block = [[False] * cols for _ in range(rows)]
        self.boxes = []

    def paint(self, x0, y0, x1, y1, tile, blocked=False):
        for y in range(y0, y1 + 1):
            for x in range(x0, x1 + 1):
                self.ground[y][x] = tile
                self.block[y][x] = blocked

    def trigger(self, x0, y0, x1, y1, name, tile=WALL):
        """A blocked block of tiles with a hit box of exactly its size: the hero's box centre
        (the walking test) never lies on a blocked tile, while the sprite's top-left corner
        (the fire test) does when the hero stands right below the block."""
        self.paint(x0, y0, x1, y1, tile, True)
        self.boxes.append((x0 * 16, y0 * 16, (x1 - x0 + 1) * 16 - 1, (y1 - y0 + 1) * 16 - 1, name))

    def map_bytes(self):
        name = TILESET.encode()
        n = self.cols * self.rows
        b = struct.pack('>b', 3)
        b += struct.pack('>b', len(name)) + name + struct.pack('>hh', self.cols, self.rows) + b'\x00\x00'
        b += b''.join(struct.pack('>h', t) for row in self.ground for t in row)
        b += struct.pack('>b', len(name)) + name + b'\x00' * 4 + b'\x00\x00'
        b += struct.pack('>h', -1) * n                           # layer 1 (over the actors): empty
        b += b'\x00' * 4 + b'\x00\x00'                           # collision layer: <0 walkable
        b += b''.join(struct.pack('>h', 0 if blk else -1) for row in self.block for blk in row)
        return b

    def sc_bytes(self):
        b = b'\x00\x00\x00\x00' + struct.pack('>h', len(self.boxes))
        for x, y, w, h, name in self.boxes:
            nb = name.encode()
            b += struct.pack('>hhhhb', x, y, w, h, len(nb)) + nb
        return b


def farm_map():
    """农田 (farm), 30 x 22 tiles. The 18 plots of GameData.plotPositions are the two soil
    blocks (11..16, 12..17) and (20..25, 12..17), 2 x 2 tiles each."""
    m = Map(30, 22)
    m.paint(11, 12, 16, 17, SOIL)
    m.paint(20, 12, 25, 17, SOIL)
    m.trigger(4, 4, 6, 5, 'cunmin.s')        # villager's stall (the villager stands on it)
    m.trigger(8, 4, 10, 5, 'shangren.s')     # shop keeper's stall
    m.trigger(13, 4, 14, 5, 'save.s')        # save board
    m.trigger(17, 4, 19, 5, 'bed.s')         # bed
    m.trigger(24, 1, 26, 2, 'gomc.s')        # gate to the pasture
    return m


def pasture_map():
    """牧场 (pasture), 34 x 30 tiles, laid out for the tile tests in processInput."""
    m = Map(34, 30)
    m.paint(16, 9, 18, 12, WALL, True)       # grass trough: stand at (19..21, 11), face left
    m.paint(0, 21, 3, 22, SOIL)              # milk: (<=3, 21) facing left or (<=5, 20) right
    m.paint(30, 21, 33, 22, SOIL)            # eggs: (>=30, 21) facing left or (29, 20) up
    m.paint(21, 26, 33, 26, WATER, True)     # pond: fish from (>=23, 24) facing down
    m.paint(21, 27, 33, 29, SOIL)            #       or from the bank (>=21, 26) facing up
    m.trigger(19, 1, 21, 2, 'gofarm.s')      # gate to the farm
    return m


# ---------------------------------------------------------------- tables
# Actor types (npc.spr / npc.sps): 0 hero, 1-5 party, 6-11 villagers (favour 0..5),
# 12 cow, 13 hen, 14 calf, 15 chick (the pasture spawns these).
NPCS = [
    # name, sprite base, width, height, box (x, y, w, h)
    ('主角', 'hero', 16, 32, (2, 18, 12, 12)),
    ('伙伴', 'hero', 16, 32, (2, 18, 12, 12)),
    ('伙伴', 'hero', 16, 32, (2, 18, 12, 12)),
    ('伙伴', 'hero', 16, 32, (2, 18, 12, 12)),
    ('伙伴', 'hero', 16, 32, (2, 18, 12, 12)),
    ('伙伴', 'hero', 16, 32, (2, 18, 12, 12)),
    ('村民', 'cunmin', 16, 32, (0, 16, 16, 16)),
    ('商人', 'shangren', 16, 32, (0, 16, 16, 16)),
    ('村民三', 'cunmin', 16, 32, (0, 16, 16, 16)),
    ('村民四', 'cunmin', 16, 32, (0, 16, 16, 16)),
    ('村民五', 'cunmin', 16, 32, (0, 16, 16, 16)),
    ('村民六', 'cunmin', 16, 32, (0, 16, 16, 16)),
    ('奶牛', 'niu', 32, 24, (0, 8, 32, 16)),
    ('母鸡', 'ji', 14, 14, (0, 0, 14, 14)),
    ('小牛', 'xiaoniu', 20, 16, (0, 4, 20, 12)),
    ('小鸡', 'xiaoji', 10, 10, (0, 0, 10, 10)),
]
PORTRAIT = '/p.png'          # every villager's portrait: /renwuicon/p.png


def npc_spr():
    b = struct.pack('>H', len(NPCS))
    for name, base, w, h, box in NPCS:
        b += struct.pack('>8H', 0, 0, w, h, *box)          # [0] unused, [1] kind 0
    return b


def npc_sps():
    return text(''.join('%s|%s|%s|' % (name, PORTRAIT, base) for name, base, w, h, box in NPCS))


CROPS = ['萝卜', '白菜', '土豆', '番茄', '牧草', '玉米', '南瓜', '草莓']
# Item table, ids 0..78. Columns the code reads: 1 category (0 = the item bag and warehouse),
# 3 price, 6/7/8 growth thresholds in days (read from a seed's row for its crop, from 77/78
# for animals), 9 the stage (1..3) at which a seed's crop is ripe.
ITEMS = {}
for i, c in enumerate(CROPS):
    ITEMS[i] = (c, '/i_crop.png', '收获的作物，可以出售或送人。', 20, 0, 0, 0, 0)
    ITEMS[8 + i] = (c + '种子', '/i_seed.png', '拿在手上，站在除过草的田前按确认键播种。', 10, 1, 2, 3, 3)
ITEMS[4] = ('牧草', '/i_crop.png', '牲口的饲料，放进牧场的草槽。', 5, 0, 0, 0, 0)
ITEMS[16] = ('小鱼', '/i_fish.png', '钓到的鱼。', 30, 0, 0, 0, 0)
ITEMS[17] = ('鲤鱼', '/i_fish.png', '钓到的鱼。', 40, 0, 0, 0, 0)
ITEMS[19] = ('金鱼', '/i_fish.png', '很少钓到的鱼。', 100, 0, 0, 0, 0)
ITEMS[27] = ('鸡蛋', '/i_egg.png', '母鸡下的蛋。', 15, 0, 0, 0, 0)
ITEMS[28] = ('牛奶', '/i_milk.png', '奶牛挤的奶。', 25, 0, 0, 0, 0)
ITEMS[29] = ('沙拉', '/i_dish.png', '用萝卜和白菜做的菜。', 80, 0, 0, 0, 0)
ITEMS[30] = ('蛋糕', '/i_dish.png', '用鸡蛋和牛奶做的点心。', 100, 0, 0, 0, 0)
ITEMS[62] = ('锄头', '/i_tool.png', '拿在手上，在空田前按确认键除草。', 50, 0, 0, 0, 0)
ITEMS[64] = ('水壶', '/i_tool.png', '拿在手上，在田前按确认键浇水。', 50, 0, 0, 0, 0)
ITEMS[67] = ('鱼竿', '/i_tool.png', '拿在手上，面向水边按确认键钓鱼。', 80, 0, 0, 0, 0)
ITEMS[77] = ('鸡', '/i_animal.png', '养在牧场，长大后每天下蛋。', 100, 1, 2, 1, 0)
ITEMS[78] = ('牛', '/i_animal.png', '养在牧场，长大后每天产奶。', 200, 1, 2, 1, 0)
N_ITEMS = 79
for i in range(N_ITEMS):
    ITEMS.setdefault(i, ('杂物', '/i_none.png', '没有用处。', 1, 0, 0, 0, 0))


def drugs_arm():
    b = struct.pack('>H', N_ITEMS)
    for i in range(N_ITEMS):
        name, icon, desc, price, c6, c7, c8, c9 = ITEMS[i]
        b += struct.pack('>10h', 1, 0, 0, price, 0, 0, c6, c7, c8, c9)
    return b


def drugs_ars():
    return text(''.join('%s|%s|%s|' % ITEMS[i][:3] for i in range(N_ITEMS)))


# ---------------------------------------------------------------- scripts
SHOP_GOODS = [8, 9, 10, 11, 12, 13, 14, 15, 4, 62, 64, 67, 77, 78]

START = '''
# New game (co.pak, run by initGame): money, task lines, then the farm. '2' names the archive
# a save replays; '3' records it with the map script the save replays.
2/lg.pak
I1000,false
R0,经营好农场
R1,种地：锄草、播种、浇水、收获
R2,牧场：买鸡和牛、添牧草、收鸡蛋和牛奶
R3,和村民说话、送礼物
3/farm.s
'''

FARM = '''
0农田,
4/farm.map,false
A12,8
7村民,6,d,5,4,true,/cunmin.s
7商人,7,d,9,4,true,/shangren.s
1
'''

PASTURE = '''
0牧场,
4/mc.map,false
A20,4
1
'''

# Between the two maps: a scene of another name first clears the farm and pasture flags that
# '0农田' and '0牧场' each leave set for the other.
ROAD = '''
0路上,
;s=1,mc
3/farm.s
mc:
3/mc.s
'''

GOMC = '''
:s=1
3/road.s
'''

GOFARM = '''
:s=0
3/road.s
'''

VILLAGER = '''
%s
M6,做什么呢？,xz0,3,聊天,送礼,离开,true
;xz0=0,chat
;xz0=1,gift
>
chat:
%s
n0,true
R4,做一份沙拉：两个萝卜和两个白菜
>
gift:
g
''' % (talk('村民', '你好。'), talk('村民', '我教你做沙拉吧。'))

SHOPKEEPER = '''
%s
M0,要做什么？,xz1,4,买东西,卖东西,商店,离开,true
;xz1=0,buy
;xz1=1,sell
;xz1=2,menu
>
buy:
e0,%d,%s
>
sell:
f0
>
menu:
i
''' % (talk('商人', '欢迎光临。'), len(SHOP_GOODS), ','.join(str(i) for i in SHOP_GOODS))

SAVE = '''
s
'''

# The bed: a letterbox cut ('P0' closes the bars, 'P1' opens them) around 'w0', which starts
# the day cycle and sets the hour to 22, so bedtime (and /sleep.s) follows at the next game hour.
BED = '''
P0
w0
%s
P1
''' % note('该睡觉了。')

SLEEP = '''
%s
''' % note('新的一天开始了。')

END = '''
;ark70=1,a
;ark70=2,b
;ark70=4,d
%s
=e
a:
%s
=e
b:
%s
=e
d:
%s
e:
_1
''' % (note('一年过去了。结局三', 3000), note('一年过去了。结局一', 3000),
       note('一年过去了。结局二', 3000), note('一年过去了。结局四', 3000))


# ---------------------------------------------------------------- MIDI
def midi():
    """Format 0, one track, 96 ticks a quarter: eight notes, then end of track."""
    ev = b'\x00\xc0\x00'                                     # program 0
    for n in [60, 62, 64, 65, 67, 65, 64, 62]:
        ev += b'\x00\x90' + bytes([n, 80]) + b'\x60\x80' + bytes([n, 0])
    ev += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + ev)


# ---------------------------------------------------------------- images
def images():
    """Every PNG loaded from the jar root, by path, as (w, h, colour)."""
    T = (0, 0, 0, 0)
    im = {
        'lxl0.png': (64, 32, rgb(0x806040)),          # logo (state 0)
        'r.png': (87, 87, T),                         # 3 x 3 panel pieces of 29 x 29
        'fb1.png': (21, 10, rgb(0x404040)),
        'fb2.png': (21, 10, rgb(0xC04040)),
        'jiantou.png': (12, 6, rgb(0xF0E060)),        # module of jiantou.bin (draws nothing)
        'main.png': (320, 240, rgb(0x2A4A2A)),        # title background
        'zi.png': (16, 16, T),                        # module of zi.bin (draws primitives)
        'say.png': (320, 80, rgb(0x203050)),          # talk box, anchored bottom-right
        'jiao.png': (40, 40, rgb(0x705030)),          # hand panel at the top right of the map
        'load1.png': (320, 240, rgb(0x102010)),       # loading and slot-list background
        'load2.png': (134, 8, rgb(0x40C040)),         # loading bar
        'number_m.png': (90, 10, rgb(0x303030)),      # 15 cells of 6 x 10 (digits, '/', '%')
        'xitongcaidan.png': (176, 208, rgb(0xD2C89E)),  # pause menu panel
        'daditu.png': (110, 100, rgb(0xE6DCB4)),     # pause menu rows
        'shou.png': (12, 12, rgb(0xC03030)),          # pause menu cursor
        'zi1.png': (60, 20, rgb(0x8C7850)),
        'zi2.png': (60, 20, rgb(0x8C7850)),
        'kuang1.png': (24, 24, rgb(0xB4A078)),        # bag slot frame (its width sets the pitch)
        'kongshou.png': (30, 20, rgb(0x8C7850)),
        'cangku_beijing.png': (176, 208, rgb(0xD2C89E)),  # warehouse background
        'shop.png': (16, 16, T),
        'shop1.png': (100, 130, rgb(0xE6DCB4)),       # buy grid background
        'bbimg.png': (200, 130, rgb(0xD2C89E)),       # gift panel
        'zengsong.png': (200, 130, rgb(0xE6DCB4, 200)),  # gift amount panel
        'ji_zi1.png': (60, 18, rgb(0x8C7850)),
        'ji_zi2.png': (60, 18, rgb(0x8C7850)),
        'ji1.png': (30, 30, rgb(0xF0E0A0)),
        'ji2.png': (30, 30, rgb(0xE0D090)),
        'ji3.png': (30, 30, rgb(0xD0C080)),
        'niu1.png': (30, 30, rgb(0xA07050)),
        'niu2.png': (30, 30, rgb(0x906040)),
        'niu3.png': (30, 30, rgb(0x805030)),
        'yangbanji.png': (24, 24, rgb(0x70B040)),     # feed icons
        'yangbanniu.png': (24, 24, rgb(0x70B040)),
        'yinying.png': (24, 8, rgb(0x000000, 80)),
        'shuijing.png': (12, 8, rgb(0x4080F0)),       # pen marker
        'renwu_jiantou.png': (8, 8, rgb(0xF0E060)),
        'renwuicon/kongxin.png': (14, 12, rgb(0x808080)),   # hearts: 7 empty ones make a bar
        'renwuicon/hongxin.png': (98, 12, rgb(0xE03040)),   # favour > 0, clipped to its value
        'renwuicon/heixin.png': (98, 12, rgb(0x202020)),    # favour < 0
        'renwuicon/p.png': (53, 53, rgb(0xB0A080)),         # villager portrait
        'ddicon/iconkuang.png': (28, 28, rgb(0xFFE040, 110)),  # selection frame (see-through)
        'ddicon/kuwei.png': (32, 32, rgb(0x305020, 160)),   # weeds on a plot
        'ddicon/shui.png': (32, 32, rgb(0x3070F0, 90)),     # watered plot; its size is the plot pitch
        'ddicon/mucao.png': (40, 20, rgb(0x90C040)),        # grass in the trough
        'ddicon/mucao2.png': (32, 32, rgb(0x90C040)),
        'ddicon/xiaojidan.png': (16, 16, rgb(0xF0E8C0)),    # eggs ready
        'ddicon/xiaoniunai.png': (16, 16, rgb(0xE8F0F8)),   # milk ready
        'ddicon/i_crop.png': (24, 24, rgb(0x60B030)),       # item icons
        'ddicon/i_seed.png': (24, 24, rgb(0x9A6A3A)),
        'ddicon/i_fish.png': (24, 24, rgb(0x4080D0)),
        'ddicon/i_egg.png': (24, 24, rgb(0xF0E8C0)),
        'ddicon/i_milk.png': (24, 24, rgb(0xE0E8F0)),
        'ddicon/i_dish.png': (24, 24, rgb(0xE09030)),
        'ddicon/i_tool.png': (24, 24, rgb(0x707070)),
        'ddicon/i_animal.png': (24, 24, rgb(0xE0A0A0)),
        'ddicon/i_none.png': (24, 24, rgb(0xA0A0A0)),
    }
    for page in range(1, 7):                           # ending pictures e1..e6
        im['e%d.png' % page] = (110, 60, rgb(0x406080))
    crop_colours = [0xE06040, 0x80D060, 0xC0A060, 0xE03030, 0x90C040, 0xF0D040, 0xF09020, 0xF04080]
    for c in range(8):                                 # GameData.cropNames "/zw0".."/zw7", stages 0..2
        for stage in range(3):
            size = 12 + 8 * stage
            im['ddicon/zw%d%d.png' % (c, stage)] = (size, size, rgb(crop_colours[c]))
    return im


# ---------------------------------------------------------------- build
def write(rel, data):
    path = os.path.join(OUT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def pak(name, entries):
    """entries: [(entry name, bytes)], packed in order by pak.py."""
    with tempfile.TemporaryDirectory() as tmp:
        files = []
        for entry, data in entries:
            p = os.path.join(tmp, entry)
            with open(p, 'wb') as f:
                f.write(data)
            files.append(p)
        out = os.path.join(OUT, name)
        subprocess.run([sys.executable, PAK, 'pack', out] + files, check=True)


def main():
    os.makedirs(OUT, exist_ok=True)
    farm, pasture = farm_map(), pasture_map()
    pak('lg.pak', [
        ('npc.spr', npc_spr()), ('npc.sps', npc_sps()),
        ('drugs.arm', drugs_arm()), ('drugs.ars', drugs_ars()),
        ('farm.map', farm.map_bytes()), ('farm_sc.o', farm.sc_bytes()),
        ('mc.map', pasture.map_bytes()), ('mc_sc.o', pasture.sc_bytes()),
        ('farm.s', script(FARM)), ('mc.s', script(PASTURE)), ('road.s', script(ROAD)),
        ('gomc.s', script(GOMC)), ('gofarm.s', script(GOFARM)),
        ('cunmin.s', script(VILLAGER)), ('shangren.s', script(SHOPKEEPER)),
        ('save.s', script(SAVE)), ('bed.s', script(BED)),
    ])
    pak('co.pak', [
        ('start.s', script(START)), ('sleep.s', script(SLEEP)), ('end.s', script(END)),
        ('jiantou.png', png(12, 6, rgb(0xF0E060))),          # two 6 x 6 arrow frames
        ('ad.png', png(40, 20, rgb(0xF0E060))),              # two 20 x 20 cursor frames
    ])
    pak('ma.pak', [(n, png(8, 8)) for n in ('zhoubian.png', 'zhouzhong.png', 'sjt.png', 'zi1.png')])
    pak('02.pak', [])
    write(TILESET, png_strip(16, 16, [rgb(0x5A9A3C), rgb(0x8B5A2B), rgb(0x3060C0), rgb(0x707070)]))
    for rel, (w, h, colour) in images().items():
        write(rel, png(w, h, colour))
    for base in ('hero', 'cunmin', 'shangren', 'niu', 'xiaoniu', 'ji', 'xiaoji'):
        write(base + '.png', png(1, 1))                 # module 0 of the sprite (unused: primitives only)
    write('hero.bin', walker(16, 32, 0x3050D0, 0xF0F0A0, [0x8B5A2B, 0x40A0F0, 0xC0C0C0]))
    write('cunmin.bin', walker(16, 32, 0xC06030, 0xF0F0A0))
    write('shangren.bin', walker(16, 32, 0x8040A0, 0xF0F0A0))
    write('niu.bin', walker(32, 24, 0x6A4A2A, 0xF0F0A0))
    write('xiaoniu.bin', walker(20, 16, 0x9A7A5A, 0xF0F0A0))
    write('ji.bin', walker(14, 14, 0xE8E0D0, 0xD04020))
    write('xiaoji.bin', walker(10, 10, 0xF0E040, 0xD04020))
    write('zi.bin', title_cursor())
    write('jiantou.bin', empty_sprite(2))
    write('start.mid', midi())


if __name__ == '__main__':
    main()
