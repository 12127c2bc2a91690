#!/usr/bin/env python3
"""Recomputes quarantine.txt: tries every source file in the build and lists the ones that still fail.

Usage (from the repository root): python3 tools/quarantine-check.py
It empties the list, builds, adds each file the compilers report, and repeats until the build passes (Kotlin
errors first, with kapt off so that every Kotlin error shows; then a last round with kapt on). It prints the
files that fail now but were not on the list before: each must be mended, unless it is a new file that can
only compile together with the App/DaggerAppComponent cycle.
"""
import os, re, subprocess, sys

os.chdir(os.path.dirname(os.path.abspath(__file__)) + '/..')
top = os.getcwd()
LIST = 'quarantine.txt'
before = [l.strip() for l in open(LIST) if l.strip()]
failing = set()
pattern = re.compile(r'^\[ERROR\] ' + re.escape(top) + r'/app/target/src-main/(\S+?\.(?:kt|java))[:]', re.M)

def build(kapt):
    subprocess.run('rm -rf app/target/classes app/target/kaptStubs', shell=True)
    args = ['mvn', '-B', '-o', '-q', 'compile'] + ([] if kapt else ['-Dkapt.phase=none'])
    return subprocess.run(args, capture_output=True, text=True)

open(LIST, 'w').write('')
for kapt in (False, True):
    while True:
        result = build(kapt)
        if result.returncode == 0:
            break
        new = set(pattern.findall(result.stdout)) - failing
        if not new:
            sys.exit('The build fails outside the source files:\n' + result.stdout[-3000:])
        failing |= new
        open(LIST, 'w').write(''.join(f + '\n' for f in sorted(failing)))
        print(len(failing), 'failing', flush=True)
print('compile now:', len(set(before) - failing))
print('fail now, not listed before:', sorted(failing - set(before)))
