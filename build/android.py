#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: puts the AARs that Maven copied to
target/aar onto the class path (their classes.jar and libs/*.jar unpacked into
target/classes), then runs Debian's aapt once over the app's and the AARs'
resources to make R.java and target/resources.ap_, and writes the
test_config.properties that Robolectric reads to load those resources."""
import os, shutil, subprocess, sys, zipfile, io, re

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(root, 'target')
classes = os.path.join(target, 'classes')
exploded = os.path.join(target, 'aar-exploded')
gen = os.path.join(target, 'generated-sources', 'r')
framework = '/usr/share/android-framework-res/framework-res.apk'
# R classes the code names for libraries that are stand-ins here: aapt makes them too.
EXTRA = ['com.facebook', 'com.pushwoosh']


def unpack_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name.startswith('META-INF/'):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(name))


packages, res_dirs = [], []
aar_dir = os.path.join(target, 'aar')
for aar in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    base = os.path.join(exploded, aar[:-4])
    with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                unpack_jar(z.read(name))
            elif name.startswith('res/') or name == 'AndroidManifest.xml':
                z.extract(name, base)
    manifest = open(os.path.join(base, 'AndroidManifest.xml'), encoding='utf-8').read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if os.path.isdir(os.path.join(base, 'res')):
        res_dirs.append(os.path.join(base, 'res'))

os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(root, 'src/main/AndroidManifest.xml'), '-I', framework,
       '-S', os.path.join(root, 'src/main/res')]
for r in res_dirs:
    cmd += ['-S', r]
assets = os.path.join(root, 'src/main/assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['-J', gen, '--extra-packages', ':'.join(sorted(set(packages + EXTRA))),
        '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)

config = os.path.join(classes, 'com/android/tools/test_config.properties')
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, 'w') as f:
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src/main/AndroidManifest.xml'))
    f.write('android_custom_package=com.branodex\n')
