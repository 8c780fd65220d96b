#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and ids.xml from what res/ defines, with the numbers that the
# committed R.java gives. Run it after adding a resource: python3 .ci/public-ids.py
import os, re, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
R = open(os.path.join(root, 'src/main/java/com/garvalor/renrenqiang/R.java'), encoding='utf-8').read()
numbers = {}
for t, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', R, re.S):
    for n, v in re.findall(r'int (\w+) = (0x[0-9a-f]+);', body):
        numbers[(t, n)] = v
res = os.path.join(root, 'src/main/res')
defined, ids = set(), set()
for d in sorted(os.listdir(res)):
    t = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        text = open(os.path.join(res, d, f), encoding='utf-8', errors='ignore').read()
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if t != 'values':
            defined.add((t, f.split('.')[0]))
        elif f not in ('public.xml', 'ids.xml'):
            for tag, n in re.findall(r'<(string|color|dimen|style|attr|array|string-array|integer|bool)\s+name="([\w.]+)"', text):
                defined.add(({'string-array': 'array'}.get(tag, tag), n))
defined |= {('id', i) for i in ids}
out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for t, n in sorted(defined):
    key = (t, n.replace('.', '_'))
    if key not in numbers:
        print('not in R.java:', t, n, file=sys.stderr)
        continue
    out.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, numbers[key]))
open(os.path.join(res, 'values/public.xml'), 'w').write('\n'.join(out + ['</resources>', '']))
open(os.path.join(res, 'values/ids.xml'), 'w').write('\n'.join(
    ['<?xml version="1.0" encoding="utf-8"?>', '<resources>'] +
    ['    <item type="id" name="%s"/>' % i for i in sorted(ids)] + ['</resources>', '']))
