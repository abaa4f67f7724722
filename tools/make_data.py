#!/usr/bin/env python3
"""Writes src/main/resources/hero.dat and monster.dat, in the layouts that Hero.loadTemplate and
Monster.load read (DataInputStream: big-endian, writeUTF strings)."""
import os, struct

def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

def shorts(*v):
    return b''.join(struct.pack('>h', x) for x in v)

def lst(v):
    return struct.pack('>b', len(v)) + shorts(*v)

HEROES = [
    # name, title, role, rank, growth (attack, defense, hp, spirit, speed, agility, luck),
    # attack, defense, hp, spirit, speed, agility, luck, anger, accuracy, stun, poison and blind resist,
    # stun chance/turns, poison chance/turns, blind chance/turns, dodgeDivisor, skills, equipment, icon, slot
    ('云天行', '少年剑客', 0, 1, (3, 4, 25, 8, 1, 10, 10), 22, 36, 320, 80, 8, 500, 800, 100, 95, 5, 5, 5,
     (10, 1, 0, 0, 0, 0), 1, [0, 9, 10], [0, 1, -1, -1, -1, -1, -1, -1], '/f_hero0', 0),
    ('柳如烟', '灵巧侠女', 1, 1, (2, 3, 20, 12, 1, 15, 10), 16, 26, 240, 120, 6, 800, 600, 100, 95, 5, 10, 5,
     (0, 0, 0, 0, 10, 1), 1, [6, 7, 9, 2], [-1, 1, -1, -1, -1, -1, -1, -1], '/f_hero1', 1),
    ('石敢当', '江湖神偷', 2, 1, (2, 4, 22, 10, 1, 12, 12), 18, 30, 280, 100, 7, 600, 1000, 100, 95, 5, 5, 10,
     (0, 0, 20, 3, 0, 0), 1, [8, 1, 3, 4, 5], [-1, -1, -1, -1, -1, 5, -1, -1], '/f_hero2', 2),
]

MONSTERS = [
    # name, icon, level, exp, gold, hp, spirit, anger, attack, defense, speed, agility, luck, moveSpeed,
    # accuracy, damageReduction, dodgeDivisor, stun chance/turns, stun resist, poison chance/turns,
    # poison resist, blind chance/turns, blind resist, skills, drops, steals
    ('山贼', '/f_monster0', 1, 30, 40, 120, 0, 100, 10, 18, 4, 300, 500, 120, 90, 0, 1, (0, 0), 0, (0, 0), 0, (0, 0), 0, [], [9], [1]),
    ('毒蛇', '/f_monster1', 2, 40, 30, 150, 0, 100, 12, 20, 5, 500, 500, 100, 92, 0, 1, (0, 0), 0, (40, 3), 0, (0, 0), 0, [], [2], [3]),
    ('妖狐', '/f_monster2', 3, 60, 60, 200, 100, 100, 14, 24, 6, 800, 600, 100, 95, 0, 1, (0, 0), 5, (0, 0), 5, (0, 0), 5, [1, 3], [9, 0], [2]),
    ('山寨头目', '/f_monster3', 5, 200, 300, 700, 100, 100, 24, 40, 10, 400, 800, 110, 95, 10, 2, (15, 1), 10, (0, 0), 10, (0, 0), 10, [0], [1, 5], [8]),
]

def hero(h):
    name, title, role, rank, g, atk, dfn, hp, sp, spd, agi, luck, anger, acc, guard, wis, agib, status, ab, skills, equip, icon, slot = h
    return (utf(name) + utf(title) + shorts(role, rank, *g) + shorts(atk, dfn) + struct.pack('>i', hp)
            + shorts(sp, spd, agi, luck, anger, acc, guard, wis, agib, *status) + shorts(ab)
            + lst(skills) + lst(equip) + utf(icon) + struct.pack('>b', slot))

def monster(m):
    (name, icon, level, exp, gold, hp, sp, anger, atk, dfn, spd, agi, luck, move, acc, crit, ab, stun, guard,
     poison, wis, blind, agib, skills, drops, steals) = m
    return (utf(name) + utf(icon) + shorts(level, exp, gold) + struct.pack('>i', hp)
            + shorts(sp, anger, atk, dfn, spd, agi, luck, move, acc, crit, ab, stun[0], stun[1], guard,
                     poison[0], poison[1], wis, blind[0], blind[1], agib)
            + lst(skills) + lst(drops) + lst(steals))

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
with open(os.path.join(out, 'hero.dat'), 'wb') as f:
    f.write(b''.join(hero(h) for h in HEROES))
with open(os.path.join(out, 'monster.dat'), 'wb') as f:
    f.write(shorts(len(MONSTERS)) + b''.join(monster(m) for m in MONSTERS))
